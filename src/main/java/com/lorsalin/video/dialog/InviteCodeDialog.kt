/*
 * Collects an invite code in a centered dialog, hands the trimmed text to the caller's onSubmit
 * callback and then closes. The close button only dismisses, and showWithReport logs an analytics
 * event chosen by the caller before showing.
 */
package com.lorsalin.video.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.common.CommonUtils
import com.lorsalin.video.databinding.LayoutInviteCodeDialogBinding
import analytics.Analytics

class InviteCodeDialog(context: Context, private val onSubmit: ((String) -> Unit)?) : BaseDialog(context) {

    private val binding = LayoutInviteCodeDialogBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        binding.close.setOnClickListener { onCloseClick(it) }
        binding.knowBtn.setOnClickListener { onKnowClick(it) }

        window?.run {
            setBackgroundDrawable(ColorDrawable())
            setGravity(Gravity.CENTER)
            setLayout(dialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onKnowClick(view: View) {
        Analytics.onEvent("bind_code_dia_sub_click")
        // The text is trimmed first, so whitespace-only input counts as empty and gets a toast
        // instead of a submit. For example, "  AB12 " is passed on as "AB12".
        if (binding.editText.text?.trim().toString() != "") {
            onSubmit?.invoke(binding.editText.text?.trim().toString())
            dismiss()
        } else {
            CommonUtils.showToast("请填写邀请码")
        }
    }

    /**
     * Each caller passes its own event name, so each way of opening the dialog is logged on its
     * own.
     */
    fun showWithReport(report:String) {
        Analytics.onEvent(report)
        super.show()
    }

}
