package com.lorsalin.video.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * Shows a count-down as hh:mm:ss. [setTime] sets the seconds left; once [start] has started it, the
 * view also counts down by itself between updates.
 */
class CountDownView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private var seconds = 0
    private var running = false
    private val tick = Runnable {
        if (seconds > 0) setTime(seconds - 1)
    }

    init {
        gravity = Gravity.CENTER
    }

    /** Starts the count-down display. */
    fun start() {
        running = true
        setTime(seconds)
    }

    fun setTime(time: Int) {
        seconds = time.coerceAtLeast(0)
        text = String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        removeCallbacks(tick)
        if (running && seconds > 0) postDelayed(tick, 1000L)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }
}
