/*
 * Displays the invite rules in a dialog whose width comes from dialogWidth and whose height wraps
 * its content; the close button and the know button both only dismiss it.
 */
package com.lorsalin.video.dialog

import analytics.Analytics
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.databinding.LayoutInviteRuleDialogBinding
import com.qq.e.R

class InviteRuleDialog(context: Context) : BaseDialog(context) {

    private val binding = LayoutInviteRuleDialogBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)

        binding.close.setOnClickListener { dismiss() }
        binding.knowBtn.setOnClickListener { dismiss() }

        val appName = context.getString(R.string.app_name)
        // The rule template is filled with the app name as its format argument, so the text names
        // the app without writing the name into the template.
        val content = context.getString(com.ybkk.look.yuan.R.string.invite_rule_content, appName)
        binding.content.text = content

        window?.apply {
            setBackgroundDrawable(ColorDrawable())
            setGravity(Gravity.CENTER)
            setLayout(dialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun show() {
        // The event is logged before the window appears.
        Analytics.onEvent("invi_rule_dia_show")
        super.show()
    }
}
