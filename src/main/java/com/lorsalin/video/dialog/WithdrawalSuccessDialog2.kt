/*
 * Shows a full-screen withdrawal success dialog that names the payout channel. It then fills in
 * two optional parts as their async results arrive: a customer service contact that can be copied
 * to the clipboard, and a native ad card. When shown, it asks DialogManager to dismiss all its
 * dialogs. Each close, button click and show is logged to Analytics.
 */
package com.lorsalin.video.dialog

import analytics.Analytics
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import coin.sdk.CoinSdk
import com.lorsalin.video.base.AppSettings
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.common.CommonUtils
import com.lorsalin.video.common.NativeAdManager
import com.lorsalin.video.databinding.DialogWithdrawalCoinSuccessBinding
import com.lorsalin.video.utils.DialogManager
import com.lorsalin.video.utils.SpanUtils
import com.lorsalin.video.view.AdCardView
import com.ybkk.look.yuan.R

class WithdrawalSuccessDialog2(context: Context, payChannel: Int, onBtnClick: (WithdrawalSuccessDialog2) -> Unit) : BaseDialog(context) {

    init {
        val binding = DialogWithdrawalCoinSuccessBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        binding.close.setOnClickListener {
            Analytics.onEvent("withdraw_succ_dialog_close_click")
            dismiss()
        }
        // The main button does not dismiss. The callback receives the dialog and decides whether
        // to close it.
        binding.btn.setOnClickListener {
            Analytics.onEvent("withdraw_succ_dialog_gold_click")
            onBtnClick.invoke( this)
        }
        // Channel 1 maps to the Alipay string. Any other value, including 0 or unknown codes,
        // falls back to WeChat.
        val channelName = context.getString(if (payChannel == 1) R.string.alipay else R.string.wechat)
        binding.desc.text = context.getString(R.string.coin_withdrawal_success_guide, channelName)
        binding.withdrawalFinishTime.text = context.getString(R.string.coin_withdrawal_finish_time, channelName)
        CoinSdk.getInstance().getCustomerService(AppSettings.instance.customerServiceKey) {
            // An empty result leaves the service section's visibility and the copy button
            // unchanged, so no contact text is set.
            if (it.isNotEmpty()) {
                binding.wx.text = SpanUtils()
                    .append(context.getString(R.string.customer_service_tip))
                    .append(it)
                    .setForegroundColor(Color.parseColor("#EA5269"))
                    .setBold()
                    .setFontSize(16, true)
                    .create()
                binding.serviceLayout.visibility = View.VISIBLE
                binding.copy.setOnClickListener { _ ->
                    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                    // The contact string is used as both the clip label and the clip text. If the
                    // clipboard service is missing, copying is skipped, but the toast still
                    // appears.
                    cm?.setPrimaryClip(ClipData.newPlainText(it, it))
                    CommonUtils.showToast(R.string.customer_service_contact)
                }
            }
        }
        window?.run {
            setBackgroundDrawable(ColorDrawable())
            setGravity(Gravity.CENTER)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
        setOnShowListener{
            DialogManager.instance.dismissAll()
        }
        val nativeSid = context.getString(R.string.native_sid)
        NativeAdManager.getLoader(nativeSid).load(context) {
            binding.cardView.visibility = View.VISIBLE
            val adView = AdCardView(context)
            // The ad's own close button removes and hides the whole card.
            adView.findViewById<View>(R.id.ad_close).setOnClickListener{
                binding.cardView.removeAllViews()
                binding.cardView.visibility = View.GONE
            }
            // Clearing before adding keeps only one ad card if the loader calls back more than
            // once.
            binding.cardView.removeAllViews()
            binding.cardView.addView(adView.bindAd(it, nativeSid, null))
        }
    }

    override fun show() {
        Analytics.onEvent("withdraw_succ_dialog_show")
        super.show()
    }
}
