/*
 * Opens one page in an in-app WebView under a plain title bar, both built in code. open() puts the
 * title and URL into the intent. onCreate reads them back, shows the title in the bar and as the
 * activity title, and loads the URL only when one was given.
 */
package com.lorsalin.video.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import com.lorsalin.video.base.BaseActivity
import com.lorsalin.video.utils.DensityUtils

/** Shows a title bar and loads one page (agreement, policy). */
class WebViewActivity : BaseActivity() {

    lateinit var webView: WebView
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = TextView(this).apply {
            text = intent.getStringExtra(EXTRA_TITLE)
            textSize = 18f
            setPadding(DensityUtils.dp2px(16f), DensityUtils.dp2px(12f), DensityUtils.dp2px(16f), DensityUtils.dp2px(12f))
        }
        // A plain WebViewClient keeps link taps inside this WebView instead of passing them to a
        // browser.
        webView = WebView(this).apply { webViewClient = WebViewClient() }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(title)
            // Height 0 with weight 1 makes the page fill whatever height the title bar leaves.
            addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        })
        setTitle(title.text)
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    companion object {
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_URL = "url"

        fun open(context: Context, title: String, url: String) {
            val intent = Intent(context, WebViewActivity::class.java)
                .putExtra(EXTRA_TITLE, title).putExtra(EXTRA_URL, url)
            // Spans may hand in a non-activity context.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
