/*
 * Listens to a rewarded video started from the withdrawal screen for one AppTask. A load failure
 * only shows a toast, showing the reward tip runs the optional onClose, and readiness dismisses
 * the loading view. When the reward ends, a coroutine on the fragment's lifecycle claims the
 * coins. A successful claim reports the amount, updates the user's coins and the tasks, requests
 * an interstitial and schedules the reward dialog.
 */
package com.lorsalin.video.ui

import androidx.lifecycle.lifecycleScope
import com.lorsalin.video.common.AdManager
import com.lorsalin.video.common.RewardVideoListener
import com.lorsalin.video.common.requestCoinReward
import com.lorsalin.video.common.showToast
import com.lorsalin.video.entity.AppTask
import com.lorsalin.video.mainHandler
import com.lorsalin.video.net.EventTracker
import com.lorsalin.video.ui.viewmodel.TaskManager
import com.lorsalin.video.ui.viewmodel.UserManager
import com.ybkk.look.yuan.R
import kotlinx.coroutines.launch

class GetMoreCoinRewardListener(
    private val onClose: (() -> Unit)?,
    private val fragment: WithdrawalFragment,
    private val appTask: AppTask,
) : RewardVideoListener() {

    override fun onAdLoadFailed(msg: String) {
        super.onAdLoadFailed(msg)
        showToast(R.string.failed_to_load_ad)
    }

    override fun showRewardTip() {
        super.showRewardTip()
        onClose?.invoke()
    }

    override fun onRewardEnd() {
        super.onRewardEnd()
        fragment.lifecycleScope.launch {
            // rewardInfo comes from the base class and is tagged with this task's id and reward
            // type 4 before the claim is sent.
            rewardInfo.apply {
                taskId = appTask.id
                rewardType = 4
            }
            // A null response or a null coin value means the claim failed, which leads to the
            // toast below.
            val rewardCoins = requestCoinReward(rewardInfo, fragment.activity)?.coin
            if (rewardCoins != null) {
                EventTracker.trackReward(rewardCoins)
                EventTracker.trackIncome(rewardCoins)
                EventTracker.trackAmount(rewardCoins)
                UserManager.addCoin(rewardCoins)
                UserManager.refresh()
                TaskManager.updateTasks()

                AdManager.showInterstitial(fragment.requireActivity())
                // The reward dialog is posted 500 ms later instead of being shown at once.
                mainHandler().postDelayed(ShowRewardDialogTask(fragment, rewardCoins), 500L)
            } else {
                showToast(R.string.failed_to_receive)
            }
        }
    }

    override fun onRewardReady() {
        super.onRewardReady()
        AdManager.dismissLoading()
    }
}
