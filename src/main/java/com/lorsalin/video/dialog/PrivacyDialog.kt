/*
 * Shows the first-step privacy prompt at full width and logs its display and each choice to both
 * Analytics and EventTracker. It then passes accept or reject to the callback. The body text is
 * built from three string resources, with two clickable ranges inside the second one that open
 * in-app web pages. The dialog can't be cancelled, so its two buttons are the only way to close
 * it.
 */
package com.lorsalin.video.dialog

import analytics.Analytics
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.net.EventTracker
import com.lorsalin.video.ui.WebViewActivity
import com.ybkk.look.yuan.R

class PrivacyDialog(context: Context, callback: (Boolean) -> Unit) : BaseDialog(context) {

    init {
        setContentView(R.layout.dialog_privacy_step1)
        window?.let {
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            it.setBackgroundDrawable(ColorDrawable())
        }
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val reject = findViewById<View>(R.id.reject)
        val accept = findViewById<View>(R.id.accept)
        // Dismisses first, then logs and calls back. Any clicked view that is not accept is
        // treated as a refusal.
        val listener = View.OnClickListener {
            dismiss()
            if (it === accept) {
                Analytics.onEvent("privacy_show_confirm")
                EventTracker.report("pcy_yes")
                callback(true)
            } else {
                Analytics.onEvent("privacy_show_refuse")
                EventTracker.report("pcy_no")
                callback(false)
            }
        }
        reject.setOnClickListener(listener)
        accept.setOnClickListener(listener)
        val walkGroup = findViewById<View>(R.id.walk_group)
        // The flavor is fixed at build time, so the walk group stays hidden here
        walkGroup.visibility = if ("WALK" == "VIDEO") View.VISIBLE else View.GONE
        val content = findViewById<TextView>(com.kwad.sdk.R.id.content)
        val builder = SpannableStringBuilder(context.getString(R.string.splash_privacy_step1_1, context.getString(com.qq.e.R.string.app_name)))
        // Length of the first part, so the two span offsets below are relative to where the second
        // string starts. If the first part is 20 characters, the user agreement span covers
        // indices 21 to 24 and the privacy span 28 to 31. These fixed offsets must match the
        // wording of the second string resource.
        val length = builder.length
        builder.append(context.getString(R.string.splash_privacy_step1_2))
        builder.setSpan(UserAgreementSpan(context, this), length + 1, length + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(PrivacyPolicySpan(context, this), length + 8, length + 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(context.getString(R.string.splash_privacy_step1_3))
        content.text = builder
        // Without this movement method the ClickableSpans would be drawn but would ignore taps.
        content.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun show() {
        // The show events are logged on every call to show, after the window has been shown.
        super.show()
        Analytics.onEvent("privacy_show")
        EventTracker.report("pcy_show")
    }

    /**
     * Draws its range in the primary color and, when tapped, opens the user agreement page titled
     * from its string resource.
     */
    private class UserAgreementSpan(private val context: Context, private val dialog: PrivacyDialog) : ClickableSpan() {
        override fun onClick(widget: View) {
            WebViewActivity.open(context, context.getString(R.string.user_agreement),
                "http://www.company.example/docs/app/tos.html")
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = ContextCompat.getColor(dialog.context, R.color.colorPrimary)
        }
    }

    private class PrivacyPolicySpan(private val context: Context, private val dialog: PrivacyDialog) : ClickableSpan() {
        override fun onClick(widget: View) {
            WebViewActivity.open(context, context.getString(R.string.privacy_policy),
                "http://www.company.example/docs/app/tos.html")
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = ContextCompat.getColor(dialog.context, R.color.colorPrimary)
        }
    }

}
