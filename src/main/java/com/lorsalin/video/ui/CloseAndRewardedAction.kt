/*
 * Decides how a GetCoinRewardDialog closes: when rewarded is true, the get-more-coin flow starts
 * and dismisses the dialog later; otherwise it is dismissed at once.
 */
package com.lorsalin.video.ui

import com.lorsalin.video.dialog.GetCoinRewardDialog

class CloseAndRewardedAction(private val fragment: WithdrawalFragment) :
    ((GetCoinRewardDialog, Boolean) -> Unit) {

    override fun invoke(dialog: GetCoinRewardDialog, rewarded: Boolean) {
        if (rewarded) {
            fragment.onGetMoreCoinClick(TipDialogDismissAction(dialog))
        } else {
            dialog.dismiss()
        }
    }
}
