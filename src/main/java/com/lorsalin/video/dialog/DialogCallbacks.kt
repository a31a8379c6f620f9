package com.lorsalin.video.dialog

/**
 * What a dialog reports back; onResult gets whether the reward was received.
 */
class DialogCallbacks(var onResult: ((Boolean) -> Unit)? = null)
