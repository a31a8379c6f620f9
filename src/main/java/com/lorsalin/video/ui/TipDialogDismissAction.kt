package com.lorsalin.video.ui

import android.app.Dialog

/**
 * Function object that only dismisses the given dialog.
 */
class TipDialogDismissAction(private val dialog: Dialog) : (() -> Unit) {

    override fun invoke() {
        dialog.dismiss()
    }
}
