package com.lorsalin.video.ui

import com.lorsalin.video.dialog.TipDialog

/**
 * Function object that only dismisses the given tip dialog.
 */
class TipDialogDismissAction(private val dialog: TipDialog) : (() -> Unit) {

    override fun invoke() {
        dialog.dismiss()
    }
}
