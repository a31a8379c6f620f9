/*
 * Wraps a WithdrawalSuccessDialog2 in a no-argument function object that dismisses it, so it can
 * be passed as a close callback.
 */
package com.lorsalin.video.ui

import com.lorsalin.video.dialog.WithdrawalSuccessDialog2

class AllWithdrawalDismissAction(private val dialog: WithdrawalSuccessDialog2) : (() -> Unit) {

    override fun invoke() {
        dialog.dismiss()
    }
}
