/*
 * Handles the outcome of a reward request. A non-null reward is recorded by three tracker calls,
 * broadcast on FlowBus as an AppReward, and reported as success through callbacks.onResult. A null
 * reward shows a failure toast and reports false.
 */
package com.lorsalin.video.dialog

import android.content.Context
import com.lorsalin.video.common.CommonUtils
import com.lorsalin.video.entity.AppReward
import com.lorsalin.video.entity.AppTask
import com.lorsalin.video.flowbus.FlowBus
import com.lorsalin.video.flowbus.GotRedAndCoinEvent
import com.lorsalin.video.net.EventTracker
import com.ybkk.look.yuan.R
import model.RewardInfo

class CloseAndRewardedSimple(
    private val owner: BoxDialog,
    private val task: AppTask,
    private val context: Context,
    private val callbacks: DialogCallbacks
) {

    fun onReward(reward: RewardInfo?) {
        if (reward != null) {
            EventTracker.trackReward(reward.amount)
            EventTracker.trackIncome(reward.amount)
            EventTracker.trackAmount(reward.amount)
            FlowBus.post(
                GotRedAndCoinEvent,
                AppReward.from(reward)
            )
            // onResult is optional. When it is null nothing is reported, but the tracking and the
            // FlowBus post have already happened.
            callbacks.onResult?.invoke(true)
        } else {
            // A null reward is the only failure signal here; no error detail is available to show.
            CommonUtils.showToast(R.string.failed_to_receive)
            callbacks.onResult?.invoke(false)
        }
    }
}
