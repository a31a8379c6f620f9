/*
 * Turns confirmation of a WithdrawalSuccessDialog2 into the fragment's get-more-coin flow, handing
 * it an action that dismisses that same dialog.
 */
package com.lorsalin.video.ui

import com.lorsalin.video.dialog.WithdrawalSuccessDialog2

class RealWithdrawalConfirmHandler(private val fragment: WithdrawalFragment) {

    fun onDialogConfirmed(dialog: WithdrawalSuccessDialog2) {
        fragment.onGetMoreCoinClick(RealWithdrawalDismissAction(dialog))
    }
}
