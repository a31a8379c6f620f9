/*
 * Shows a full-screen invite reward with the amount and an approximate yuan value, and logs
 * analytics when the dialog is shown and when the OK button is pressed. Its show listener notifies
 * DialogManager once the window is actually displayed.
 */
package com.lorsalin.video.dialog

import analytics.Analytics
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import calc.MathUtils
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.common.CommonUtils
import com.lorsalin.video.databinding.DialogInviteRewardBinding
import com.lorsalin.video.utils.DialogManager

class InviteRewardDialog(context: Context, amount: Long) : BaseDialog(context) {

    private val binding = DialogInviteRewardBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)

        binding.close.setOnClickListener { dismiss() }
        binding.okBtn.setOnClickListener {
            Analytics.onEvent("invi_reward_dia_click")
            dismiss()
        }

        binding.value.text = "+$amount"
        // The plus-sign line shows amount as given, but the yuan text first passes amount and 100
        // to MathUtils.divide and then formats the result.
        binding.yuan.text = "约${CommonUtils.formatCoin(MathUtils.divide(amount,100L))}元"

        window?.apply {
            setBackgroundDrawable(ColorDrawable())
            setGravity(Gravity.CENTER)
            // The window fills the screen both ways.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        setOnShowListener {
            DialogManager.getInstance().onDialogShown()
        }
    }

    override fun show() {
        // The show event is logged before super.show, so it is recorded even if showing the dialog
        // fails.
        Analytics.onEvent("invi_reward_dia_show")
        super.show()
    }
}
