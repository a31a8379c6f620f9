/*
 * Collects text in a SpannableStringBuilder and styles it piece by piece. append records where the
 * newest piece starts, and each style setter spans from there to the current end. Styles therefore
 * cover only the last appended piece, so call them after its append and before the next one.
 * create returns the builder itself.
 */
package com.lorsalin.video.utils

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView

/** Builds styled text piece by piece: each setter styles the piece appended last. */
class SpanUtils() {
    private var textView: TextView? = null
    private val text = SpannableStringBuilder()
    /**
     * Stays 0 until the first append, so a setter called before any append spans from the start of
     * the text.
     */
    private var start = 0

    fun append(piece: CharSequence): SpanUtils {
        start = text.length
        text.append(piece)
        return this
    }

    fun setForegroundColor(color: Int) = span(ForegroundColorSpan(color))

    fun setBold() = span(StyleSpan(Typeface.BOLD))

    fun setFontSize(size: Int, isSp: Boolean) = span(AbsoluteSizeSpan(size, isSp))

    /** Makes the last piece tappable; with [with] the text view is made to pass taps to it. */
    fun setClickSpan(color: Int, underline: Boolean, listener: View.OnClickListener): SpanUtils {
        // Without with() there is no view here: the span is still added, but it gets taps only if
        // the caller sets a LinkMovementMethod. The transparent highlight hides the pressed-state
        // color.
        textView?.apply {
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.TRANSPARENT
        }
        return span(object : ClickableSpan() {
            override fun onClick(widget: View) = listener.onClick(widget)
            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = underline
            }
        })
    }

    fun create(): CharSequence = text

    private fun span(what: Any): SpanUtils {
        text.setSpan(what, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    companion object {
        @JvmStatic
        fun with(textView: TextView) = SpanUtils().also { it.textView = textView }
    }
}
