/*
 * A Runnable that, when run, shows a GetCoinRewardDialog for the given coin amount, with
 * CloseAndRewardedAction deciding how it closes.
 */
package com.lorsalin.video.ui

import com.lorsalin.video.dialog.GetCoinRewardDialog

class ShowRewardDialogTask(
    private val fragment: WithdrawalFragment,
    private val rewardCoins: Long,
) : Runnable {
    override fun run() {
        GetCoinRewardDialog(
            fragment.requireActivity(), rewardCoins,
            CloseAndRewardedAction(fragment)
        ).show()
    }
}
