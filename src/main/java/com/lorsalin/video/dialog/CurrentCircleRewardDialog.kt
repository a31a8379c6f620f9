package com.lorsalin.video.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import analytics.Analytics
import com.lorsalin.video.base.AppSettings
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.common.CountDownHelper
import com.lorsalin.video.common.CommonUtils
import com.lorsalin.video.databinding.LayoutCashRewardDialogBinding
import com.lorsalin.video.databinding.LayoutDialogCountDownBinding

/**
 * Shows the red-bag and coin amounts. The count-down views are visible only when holder is true.
 */
class CurrentCircleRewardDialog(context: Context, redValue: Long, coinValue: Long, holder: Boolean) : BaseDialog(context) {
    private val binding: LayoutCashRewardDialogBinding
    private val countDownBinding: LayoutDialogCountDownBinding

    init {
        val dialog = this
        val layoutInflater = LayoutInflater.from(context)
        binding = LayoutCashRewardDialogBinding.inflate(layoutInflater)
        // Bound to the same root as binding, so the count-down views must exist inside the cash
        // reward layout.
        countDownBinding = LayoutDialogCountDownBinding.bind(binding.root)
        val layoutCashRewardDialogBinding = binding
        val view = layoutCashRewardDialogBinding.root
        setContentView(view)
        layoutCashRewardDialogBinding.close.setOnClickListener { view -> onCloseClick(dialog, view) }
        layoutCashRewardDialogBinding.bothBtn.setOnClickListener { view -> onBothClick(dialog, view) }
        layoutCashRewardDialogBinding.redBagValue.setText("+$redValue")
        layoutCashRewardDialogBinding.coinValue.setText("+$coinValue")
        // Below 100 coins the minimum amount of 0.01 yuan is shown
        layoutCashRewardDialogBinding.moreTag.setText("≈¥" + if (coinValue < 100) "0.01" else CommonUtils.coinToYuan(coinValue))
        val coinGroup = layoutCashRewardDialogBinding.coinGroup
        // 0 and 8 are View.VISIBLE and View.GONE. Coins are hidden entirely when coins are
        // disabled.
        coinGroup.visibility = if (AppSettings.isCoinEnabled()) 0 else 8
        val firstArray = arrayOf(countDownBinding.countDown, countDownBinding.countDownTips, countDownBinding.nextTips)
        for (view in firstArray) {
            val firstIfStatement: View = view
            // Without holder, the count-down, its tips and the next-round hint are all GONE.
            firstIfStatement.visibility = if (holder) 0 else 8
        }
        val countDownBindingVar = countDownBinding
        countDownBindingVar.countDown.a()
        countDownBindingVar.countDown.setTime(0)
        val window = getWindow()
        if (window != null) {
            val windowVar = window
            val windowIfStatement: Window = windowVar
            // A ColorDrawable with no colour is transparent, so only the layout's own background
            // shows.
            windowIfStatement.setBackgroundDrawable(ColorDrawable())
            // 17 is Gravity.CENTER and -2 is WRAP_CONTENT, giving a centred dialog of
            // dialogWidth() width.
            windowIfStatement.setGravity(17)
            windowIfStatement.setLayout(dialogWidth(), -2)
        }
        // Each count-down value is handed to CurrentCircleCollector for the lifetime of this
        // dialog's launch scope.
        launch { CountDownHelper.countDownFlow().collect(CurrentCircleCollector(this@CurrentCircleRewardDialog)) }
    }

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
