/*
 * Shows an in-app notification dialog whose look is picked at random for each instance: a card
 * sliding in at the bottom that cannot be cancelled, or a cancelable banner sliding in at the top.
 * Tapping the content logs the click and opens MainActivity, or SplashActivity when no main
 * activity is registered, with DailyNotifyConfig.notifyUri as data. Showing it logs an event and
 * tells DialogManager through the show listener. For the top banner, onStart posts a check that
 * insets the window when it sits at the screen's top edge.
 */
package com.lorsalin.video.dialog

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.lorsalin.video.App
import com.lorsalin.video.MainActivity
import com.lorsalin.video.SplashActivity
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.common.CommonUtils
import com.lorsalin.video.common.DailyNotifyConfig
import com.lorsalin.video.databinding.DialogNotifyBinding
import com.lorsalin.video.net.EventTracker
import com.lorsalin.video.utils.DensityUtils
import com.lorsalin.video.utils.DialogManager
import com.ybkk.look.yuan.R
import analytics.Analytics

class NotifyDialog(context: Context) : BaseDialog(context) {

    private val binding = DialogNotifyBinding.inflate(layoutInflater)
    /**
     * Fixed for the dialog's lifetime; it drives the visible layout, the window placement and the
     * analytics event names.
     */
    private val isStyleOne = kotlin.random.Random.nextBoolean()

    init {
        setContentView(binding.root)
        CommonUtils.click(binding.close, binding.close2) { dismiss() }
        binding.style1.isVisible = isStyleOne
        binding.style2.isVisible = !isStyleOne
        binding.root.setOnClickListener { onNotifyClick(context, it) }
        Glide.with(context).asGif()
                .load(R.drawable.ic_video_red)
                .into(binding.anim)

        window?.run {
            if (isStyleOne) {
                // Bottom card: screen width minus 32dp, lifted 15dp off the bottom edge by the
                // inset background. Back presses and outside touches do not cancel it.
                setLayout(context.resources.displayMetrics.widthPixels - DensityUtils.dp2px(32f), ViewGroup.LayoutParams.WRAP_CONTENT)
                setBackgroundDrawable(InsetDrawable(ColorDrawable(), 0, 0, 0, DensityUtils.dp2px(15f)))
                setGravity(Gravity.BOTTOM)
                setWindowAnimations(R.style.BottomInAnimation)
                setCanceledOnTouchOutside(false)
                setCancelable(false)
            } else {
                // Top banner: screen width minus 10dp, and it can be cancelled by back or by an
                // outside touch.
                setLayout(context.resources.displayMetrics.widthPixels - DensityUtils.dp2px(10f), ViewGroup.LayoutParams.WRAP_CONTENT)
                setBackgroundDrawable(ColorDrawable())
                setGravity(Gravity.TOP)
                setWindowAnimations(R.style.TopInAnimation)
                setCanceledOnTouchOutside(true)
                setCancelable(true)
            }
        }

        setOnShowListener(this::onDialogShow)
    }

    private fun onNotifyClick(context: Context, view: View) {
        Analytics.onEvent(if (isStyleOne) "notify_dialog_click" else "notify_top_click")
        EventTracker.report("out_notify_click")
        val intent = Intent(context, if (App.instance.mainActivity != null) MainActivity::class.java else SplashActivity::class.java)
        intent.data = DailyNotifyConfig.notifyUri
        context.startActivity(intent)
        dismiss()
    }

    private fun onDialogShow(dialog: DialogInterface) {
        DialogManager.instance.onDialogShown()
    }

    private fun applyTopInset(view: View) {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // A y of 0 means the window starts at the screen's top edge, so a 30dp top inset pushes
        // the content down.
        if (location[1] == 0) {
            window?.setBackgroundDrawable(InsetDrawable(ColorDrawable(), 0, DensityUtils.dp2px(30f), 0, 0))
        }
    }

    override fun onStart() {
        super.onStart()
        if (!isStyleOne) {
            window?.decorView?.apply {
                // Posted so the check runs after the decor view is laid out and has a position on
                // screen.
                post { applyTopInset(this) }
            }
        }
    }

    override fun show() {
        super.show()
        Analytics.onEvent(if (isStyleOne) "notify_dialog_show" else "notify_top_show")
        EventTracker.report("out_notify_show")
    }
}
