/*
 * Handles confirmation of the failure TipDialog. The dialog is dismissed first; then the supplied
 * callback runs, or, if none was given, a SwitchTabEvent with "ANSWER" is posted on FlowBus.
 */
package com.lorsalin.video.ui

import com.lorsalin.video.dialog.TipDialog
import com.lorsalin.video.flowbus.FlowBus
import com.lorsalin.video.flowbus.SwitchTabEvent

class FailDialogConfirmHandler(private val onConfirm: (() -> Unit)?) {

    fun onFailDialogConfirmed(dialog: TipDialog) {
        dialog.dismiss()
        if (onConfirm != null) {
            onConfirm.invoke()
        } else {
            FlowBus.post(SwitchTabEvent, "ANSWER")
        }
    }
}
