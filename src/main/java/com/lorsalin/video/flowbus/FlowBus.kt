package com.lorsalin.video.flowbus

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/** App-wide events: an event object plus an optional value. Only current collectors receive a post. */
object FlowBus {
    private class Message(val event: Any, val value: Any?)

    private val flow = MutableSharedFlow<Message>(extraBufferCapacity = 64)

    fun post(event: Any, value: Any? = null) {
        flow.tryEmit(Message(event, value))
    }

    /** The values posted with [event]. */
    fun on(event: Any): Flow<Any?> = flow.filter { it.event == event }.map { it.value }
}

/** A red and/or coin reward was credited; value: AppReward. */
object GotRedAndCoinEvent

/** Switch the main page's tab; value: the tab's name, or null for the default one. */
object SwitchTabEvent
