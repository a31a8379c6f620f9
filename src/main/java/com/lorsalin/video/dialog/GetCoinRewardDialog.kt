/*
 * Shows a full-screen coin reward dialog with a yuan estimate and a more button whose visibility
 * follows the current task. It also has an ad card that is filled once the native ad loader
 * delivers an ad. Close and OK each log an event and dismiss, while the more button logs and hands
 * the dialog to moreClick. Handlers live in the companion and receive the dialog or binding
 * explicitly, and the show listener notifies DialogManager each time the dialog appears.
 */
package com.lorsalin.video.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.asFlow
import analytics.Analytics
import com.`fun`.ad.sdk.FunNativeAd2
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.common.CommonUtils
import com.lorsalin.video.common.NativeAdManager
import com.lorsalin.video.databinding.DialogGetRewardBinding
import com.lorsalin.video.entity.AppTask
import com.lorsalin.video.ui.viewmodel.TaskManager
import com.lorsalin.video.utils.DialogManager
import com.lorsalin.video.view.AdCardView
import com.ybkk.look.yuan.R

/**
 * Coin reward dialog. moreClick receives the dialog itself and true (the more button was tapped)
 * and does not dismiss it, so the caller decides whether it closes.
 */
class GetCoinRewardDialog(
    context: Context,
    coinValue: Long,
    moreClick: (GetCoinRewardDialog, Boolean) -> Unit
) : BaseDialog(context) {

    init {
        val binding = DialogGetRewardBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        binding.close.setOnClickListener { view -> onCloseClick(this, view) }
        binding.okBtn.setOnClickListener { view -> onAcceptClick(this, view) }
        CommonUtils.animateButton(binding.moreBtn)
        binding.moreBtn.setOnClickListener { view -> onMoreClick(moreClick, this, view) }
        // Runs in BaseDialog's launch and re-evaluates moreBtn each time the current task LiveData
        // emits, so the button appears or disappears while the dialog is open.
        launch {
            TaskManager.currentTask().asFlow().collect { updateMoreButton(binding, it) }
        }
        binding.value.setText("+$coinValue")
        // The yuan text uses at least 100 coins. For coinValue 30 it is computed from 100, while
        // the "+" line above still shows 30.
        binding.yuan.setText("约" + CommonUtils.coinToYuan(coinValue.coerceAtLeast(100L)) + "元")
        window?.apply {
            setBackgroundDrawable(ColorDrawable())
            setGravity(Gravity.CENTER)
            // The window fills the screen and the layout positions the content.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // DialogManager is notified from the show listener rather than from show(), so it runs
        // once the dialog is actually shown, after show() has logged its event.
        setOnShowListener { onDialogShow(it) }
        val sid = context.getString(R.string.native_sid)
        // The same sid names the loader and is passed on to bindAd, and showNativeAd is the
        // callback that receives the loaded ad.
        NativeAdManager.getLoader(sid).load(context) { showNativeAd(binding, context, sid, it) }
    }

    public override fun show() {
        Analytics.onEvent("get_cash_dialog_show")
        super.show()
    }

    companion object {
        private fun onCloseClick(dialog: GetCoinRewardDialog, view: View) {
            Analytics.onEvent("get_cash_close_click")
            dialog.dismiss()
        }


        private fun onAcceptClick(dialog: GetCoinRewardDialog, view: View) {
            Analytics.onEvent("get_cash_accept_click")
            dialog.dismiss()
        }


        private fun onMoreClick(
            moreClick: (GetCoinRewardDialog, Boolean) -> Unit,
            dialog: GetCoinRewardDialog,
            view: View
        ) {
            Analytics.onEvent("get_cash_gold_click")
            // Only logs and forwards. The dialog stays open unless moreClick dismisses it.
            moreClick.invoke(dialog, true)
        }

        private fun onDialogShow(dialogInterface: DialogInterface) {
            DialogManager.getInstance().onDialogShown()
        }

        private fun updateMoreButton(binding: DialogGetRewardBinding, task: AppTask?) {
            // A null current task hides the more button, and any non-null task shows it.
            binding.moreBtn.visibility = if (task == null) View.GONE else View.VISIBLE
        }

        private fun showNativeAd(
            binding: DialogGetRewardBinding,
            context: Context,
            sid: String,
            ad: FunNativeAd2
        ) {
            // The container is made visible before the card is built, because a previous close may
            // have set it to GONE.
            binding.cardView.visibility = View.VISIBLE
            val adCardView = AdCardView(context)
            // The ad's close button clears the container and hides it, leaving the rest of the
            // dialog in place.
            adCardView.findViewById<View>(R.id.ad_close).setOnClickListener {
                hideNativeAd(binding, it)
            }
            // Existing children are cleared first, so a repeated load replaces the card instead of
            // stacking a second one.
            binding.cardView.removeAllViews()
            binding.cardView.addView(adCardView.bindAd(ad, sid, null))
        }

        private fun hideNativeAd(binding: DialogGetRewardBinding, view: View) {
            // Views are removed before hiding, so a later showNativeAd starts from an empty
            // container.
            binding.cardView.removeAllViews()
            binding.cardView.visibility = View.GONE
        }
    }
}
