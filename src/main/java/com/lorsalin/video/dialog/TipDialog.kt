/*
 * Provides a reusable full-screen tip whose content, optional sub-content and button are filled by
 * chained setters that each return the dialog. showWithReport logs an event named by the caller
 * and then shows the dialog.
 */
package com.lorsalin.video.dialog

import analytics.Analytics
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.databinding.DialogTip2Binding

class TipDialog(context: Context) : BaseDialog(context) {

    private val binding = DialogTip2Binding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        binding.close.setOnClickListener { dismiss() }

        window?.apply {
            setBackgroundDrawable(ColorDrawable())
            setGravity(Gravity.CENTER)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * With a null handler the button just dismisses; with a handler, the dialog stays open unless
     * the handler itself dismisses it.
     */
    fun setButton(text:String, icon: Int, onButton: ((TipDialog) -> Unit)?): TipDialog {
        binding.btn.text = text
        binding.btn.setIconResource(icon)
        binding.btn.setOnClickListener {
            if (onButton != null) {
                onButton(this)
            } else {
                dismiss()
            }
        }
        return this
    }

    fun setContent(content: CharSequence, gravity: Int = Gravity.CENTER): TipDialog {
        binding.content.text = content
        binding.content.gravity = gravity
        return this
    }

    fun setSubContent(content: String): TipDialog {
        // The second content view is made visible only here, so without this call it keeps
        // whatever visibility the layout gives it.
        binding.content2.visibility = View.VISIBLE
        binding.content2.text = content
        return this
    }

    fun showWithReport(report: String){
        Analytics.onEvent(report)
        super.show()
    }

}
