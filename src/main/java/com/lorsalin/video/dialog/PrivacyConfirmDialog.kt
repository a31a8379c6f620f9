/*
 * Shows a second-step privacy prompt at three quarters of the screen width. Neither back press nor
 * an outside touch can cancel it, and it reports the choice through the callback as true for
 * accept and false for reject.
 */
package com.lorsalin.video.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import com.lorsalin.video.base.BaseDialog
import com.ybkk.look.yuan.R

class PrivacyConfirmDialog(context: Context, callback: (Boolean) -> Unit) : BaseDialog(context) {

    init {
        setContentView(R.layout.dialog_privacy_step2)
        window?.let {
            it.setLayout((context.resources.displayMetrics.widthPixels * 0.75).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
            it.setBackgroundDrawable(ColorDrawable())
        }
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val reject = findViewById<View>(R.id.reject)
        val accept = findViewById<View>(R.id.accept)
        // One listener serves both buttons. It dismisses before calling back, and any clicked view
        // other than accept counts as a refusal.
        val listener = View.OnClickListener {
            dismiss()
            if (it === accept) {
                callback(true)
            } else {
                callback(false)
            }
        }
        reject.setOnClickListener(listener)
        accept.setOnClickListener(listener)
    }

}
