package com.lorsalin.video.base

import androidx.appcompat.app.AppCompatActivity
import com.lorsalin.video.dialog.LoadingDialog

/** Activity with one loading indicator: the same LoadingDialog AdManager shows while an ad loads. */
open class BaseActivity : AppCompatActivity() {

    private var loading: LoadingDialog? = null

    fun showLoading() {
        if (isFinishing || loading?.isShowing == true) return
        loading = LoadingDialog(this).apply { show() }
    }

    fun hideLoading() {
        loading?.dismiss()
        loading = null
    }

    override fun onDestroy() {
        hideLoading()
        super.onDestroy()
    }
}
