package com.lorsalin.video.common

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

object CountDownHelper {

    /** Seconds left, from [seconds] down to 0, one value per [stepMs]; completes after 0. */
    fun countDownFlow(seconds: Int = 5, stepMs: Long = 1000L): Flow<Int> = flow {
        for (left in seconds downTo 0) {
            emit(left)
            if (left > 0) delay(stepMs)
        }
    }
}
