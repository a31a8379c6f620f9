/*
 * Plays a count-down animation from red_rain_count_down.json in a centered dialog. When it ends,
 * or when the get button is tapped, the dialog dismisses itself and passes itself to the callback.
 * The close button instead logs an event and finishes the host activity when the context is one.
 */
package com.lorsalin.video.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.databinding.DialogRedRainBinding
import analytics.Analytics

class RedRainDialog(context: Context, private val callback: ((RedRainDialog) -> Unit)?) : BaseDialog(context) {

    private val binding = DialogRedRainBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)
        window?.run {
            setBackgroundDrawable(ColorDrawable())
            setGravity(Gravity.CENTER)
            // 90% of the screen width, for example 972px on a 1080px display.
            setLayout((0.9f * context.resources.displayMetrics.widthPixels).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        }

        binding.animationView.run {
            imageAssetsFolder = "red_rain"
            setAnimation("red_rain_count_down.json")
            // A repeatCount of 0 plays the animation once, so the end listener fires a single time
            // for each natural finish.
            repeatCount = 0
            playAnimation()
            addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?, isReverse: Boolean) {
                    super.onAnimationEnd(animation, isReverse)
                    dismiss()
                    callback?.invoke(this@RedRainDialog)
                }
            })
        }

        binding.close.setOnClickListener { onCloseClick(context, it) }
        binding.nowGetRed.setOnClickListener { onNowGetRedClick(it) }
    }

    private fun onCloseClick(context: Context, view: View) {
        Analytics.onEvent("red_rain_dialog_close")
        (context as? Activity)?.finish()
        dismiss()
    }

    private fun onNowGetRedClick(view: View) {
        Analytics.onEvent("red_rain_dialog_click")
        dismiss()
        callback?.invoke(this)
    }

    override fun show() {
        super.show()
        Analytics.onEvent("red_rain_dialog_show")
    }
}
