package com.lorsalin.video.dialog

import kotlinx.coroutines.flow.FlowCollector

/** Hands each count-down value to the dialog's count-down view. */
class CurrentCircleCollector(private val dialog: CurrentCircleRewardDialog) : FlowCollector<Int> {
    override suspend fun emit(value: Int) = dialog.onCountDown(value)
}
