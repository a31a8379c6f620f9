/*
 * Turns part of the login dialog's agreement text into a link that opens a WebViewActivity titled
 * with the user_agreement string. The text is drawn in the primary colour taken from the dialog's
 * context.
 */
package com.lorsalin.video.dialog

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.lorsalin.video.ui.WebViewActivity
import com.ybkk.look.yuan.R

class UserAgreementSpan(private val context: Context, private val dialog: LoginDialog) : ClickableSpan() {

    override fun onClick(widget: View) {
        WebViewActivity.open(context,
                context.getString(R.string.user_agreement),
                "http://docs.example/legal/tos.html")
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = ContextCompat.getColor(dialog.context, R.color.colorPrimary)
    }
}
