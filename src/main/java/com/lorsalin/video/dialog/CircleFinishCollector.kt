package com.lorsalin.video.dialog

import kotlinx.coroutines.flow.FlowCollector

/** Hands each count-down value to the finish dialog. */
class CircleFinishCollector(private val owner: CircleRewardFinishDialog) : FlowCollector<Int> {
    override suspend fun emit(value: Int) = owner.onCountDown(value)
}
