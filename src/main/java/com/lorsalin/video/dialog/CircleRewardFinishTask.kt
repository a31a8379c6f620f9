/*
 * Suspends while feeding the shared countdown flow to a collector bound to the owner dialog.
 */
package com.lorsalin.video.dialog

import com.lorsalin.video.common.CountDownHelper

class CircleRewardFinishTask(private val owner: CircleRewardFinishDialog) {

    suspend fun run()
    {
        CountDownHelper.countDownFlow().collect(CircleFinishCollector(owner))
    }
}
