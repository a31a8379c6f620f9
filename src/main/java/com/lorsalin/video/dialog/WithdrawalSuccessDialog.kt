/*
 * Shows a centered withdrawal confirmation. Its close button only dismisses, while the confirm
 * button dismisses and then posts SwitchTabEvent on FlowBus. Showing the dialog is reported to
 * DialogManager through the show listener.
 */
package com.lorsalin.video.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.common.CommonUtils
import com.lorsalin.video.databinding.DialogWithdrawalSuccessBinding
import com.lorsalin.video.flowbus.FlowBus
import com.lorsalin.video.flowbus.SwitchTabEvent
import com.lorsalin.video.utils.DialogManager

/**
 * Confirms a withdrawal. The amount is shown through CommonUtils.centToYuan with a 元 suffix.
 */
class WithdrawalSuccessDialog(context: Context, amount: Long) : BaseDialog(context) {

    init {
        // The binding is kept local because the click listeners and the text are all set here and
        // nothing reads it later.
        val binding = DialogWithdrawalSuccessBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        binding.close.setOnClickListener { onCloseClick(it) }
        binding.btn.setOnClickListener { onConfirmClick(it) }
        binding.value.text = "${CommonUtils.centToYuan(amount)}元"

        window?.run {
            setBackgroundDrawable(ColorDrawable())
            setGravity(Gravity.CENTER)
            setLayout(dialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        // Registered in init so that every show, not just the first, is reported to DialogManager.
        setOnShowListener(this::onDialogShow)
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onConfirmClick(view: View) {
        dismiss()
        FlowBus.post(SwitchTabEvent)
    }

    private fun onDialogShow(dialog: DialogInterface) {
        DialogManager.instance.onDialogShown()
    }
}
