/*
 * Shows the sign-in rules in a dialog sized by dialogWidth with a wrapped height, and its only
 * handler is the close button's dismiss.
 */
package com.lorsalin.video.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.databinding.DialogSignRuleBinding

class SignRuleDialog(context: Context) : BaseDialog(context) {

    init {
        // The binding is a local variable because no other member of this class reads the views
        // after setup.
        val binding = DialogSignRuleBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)

        binding.close.setOnClickListener { dismiss() }

        window?.apply {
            setBackgroundDrawable(ColorDrawable())
            setGravity(Gravity.CENTER)
            setLayout(dialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

}
