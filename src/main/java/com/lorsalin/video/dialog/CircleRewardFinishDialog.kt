/*
 * A centred count-down dialog. CurrentCircleCollector-style collectors feed onCountDown, which
 * shows each second and closes the dialog at zero.
 */
package com.lorsalin.video.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.databinding.LayoutDialogCountDownBinding

/**
 * Shown when this circle's rewards are used up: counts down to the next circle and closes at zero.
 */
class CircleRewardFinishDialog(context: Context) : BaseDialog(context) {

    private val binding = LayoutDialogCountDownBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)
        binding.countDown.start()
        window?.run {
            // An empty ColorDrawable is transparent, so only the layout's own background shows.
            setBackgroundDrawable(ColorDrawable())
            setGravity(Gravity.CENTER)
            setLayout(dialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // Runs in the dialog's own job, so dismiss() cancels it.
        launch { CircleRewardFinishTask(this@CircleRewardFinishDialog).run() }
    }

    fun onCountDown(seconds: Int) {
        binding.countDown.setTime(seconds)
        // At zero or below the dialog closes, and that also cancels the task launched in init.
        if (seconds <= 0) dismiss()
    }
}
