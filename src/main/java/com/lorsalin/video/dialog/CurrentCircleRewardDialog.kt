/*
 * Builds a centred dialog showing a red-packet value and a coin value with a yuan estimate, plus a
 * countdown block that is visible only when holder is true. On creation it starts the countdown
 * view at zero and launches a collection of the shared countdown flow. The collector receives this
 * dialog, and onCountDown lets outside code set the displayed seconds. Both buttons dismiss, and
 * showing the dialog or tapping the claim button also logs an analytics event.
 */
package com.lorsalin.video.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import analytics.Analytics
import com.lorsalin.video.base.AppSettings
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.common.CountDownHelper
import com.lorsalin.video.common.CommonUtils
import com.lorsalin.video.databinding.LayoutCashRewardDialogBinding
import com.lorsalin.video.databinding.LayoutDialogCountDownBinding

class CurrentCircleRewardDialog(context: Context, redValue: Long, coinValue: Long, holder: Boolean) : BaseDialog(context) {
    private val binding: LayoutCashRewardDialogBinding
    private val countDownBinding: LayoutDialogCountDownBinding

    init {
        binding = LayoutCashRewardDialogBinding.inflate(LayoutInflater.from(context))
        // The countdown views are bound from the same root as the reward layout, so they are part
        // of that view tree rather than a separate inflation.
        countDownBinding = LayoutDialogCountDownBinding.bind(binding.root)
        setContentView(binding.root)
        binding.close.setOnClickListener { view -> onCloseClick(this, view) }
        binding.bothBtn.setOnClickListener { view -> onBothClick(this, view) }
        binding.redBagValue.setText("+$redValue")
        binding.coinValue.setText("+$coinValue")
        // Below 100 coins the minimum amount of 0.01 yuan is shown
        binding.moreTag.setText("≈¥" + if (coinValue < 100) "0.01" else CommonUtils.coinToYuan(coinValue))
        // Coins are hidden entirely when coins are disabled.
        binding.coinGroup.visibility = if (AppSettings.isCoinEnabled()) View.VISIBLE else View.GONE
        // holder toggles all three countdown views together. When it is false they are GONE, but
        // the countdown is still started and the flow is still collected.
        for (view in arrayOf(countDownBinding.countDown, countDownBinding.countDownTips, countDownBinding.nextTips)) {
            view.visibility = if (holder) View.VISIBLE else View.GONE
        }
        countDownBinding.countDown.start()
        // Starting at 0 means the view shows zero until something calls onCountDown with a new
        // value.
        countDownBinding.countDown.setTime(0)
        window?.apply {
            setBackgroundDrawable(ColorDrawable())
            // A centred dialog of dialogWidth() width.
            setGravity(Gravity.CENTER)
            setLayout(dialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // The collector receives this dialog, not the launch scope, so it can reach members such
        // as onCountDown.
        launch { CountDownHelper.countDownFlow().collect(CurrentCircleCollector(this@CurrentCircleRewardDialog)) }
    }

    /**
     * Public so that code outside the dialog can drive the displayed time.
     */
    fun onCountDown(seconds: Int) = countDownBinding.countDown.setTime(seconds)

    public override fun show() {
        Analytics.onEvent("po_get_done_dia_show")
        super.show()
    }

    companion object {
        private fun onCloseClick(dialog: CurrentCircleRewardDialog, view: View) {
            dialog.dismiss()
        }


        private fun onBothClick(dialog: CurrentCircleRewardDialog, view: View) {
            Analytics.onEvent("po_get_done_dia_click")
            dialog.dismiss()
        }
    }
}
