package com.lorsalin.video.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/**
 * A plain spinner shown while a reward video loads; AdManager.dismissLoading() closes it.
 */
class LoadingDialog(context: Context) : Dialog(context) {

    init {
        setContentView(ProgressBar(context))
        window?.setBackgroundDrawable(ColorDrawable())
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
