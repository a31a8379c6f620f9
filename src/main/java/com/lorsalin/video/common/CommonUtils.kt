package com.lorsalin.video.common

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import androidx.annotation.StringRes
import com.bumptech.glide.Glide
import com.ybkk.look.yuan.R
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.WeakHashMap

/**
 * Money rule of the whole app (the stand-in server uses the same): coins are the app's unit,
 * 10000 coins = 1 yuan = 100 cents, so 1 cent = 100 coins. Red and coin balances are in coins,
 * withdrawal tiers in cents. Yuan texts are cut (never rounded up) to 2 decimals.
 */
object CommonUtils {
    const val COINS_PER_YUAN = 10_000L
    const val CENTS_PER_YUAN = 100L
    const val COINS_PER_CENT = COINS_PER_YUAN / CENTS_PER_YUAN

    /** Taps on one view closer together than this are ignored. */
    const val FAST_CLICK_MS = 500L

    private val lastClicks = WeakHashMap<View, Long>()

    fun coinToYuan(coin: Long): String = yuan(coin, COINS_PER_YUAN)

    fun centToYuan(cents: Long): String = yuan(cents, CENTS_PER_YUAN)

    fun coinToCent(coin: Long): Long = coin / COINS_PER_CENT

    fun centToCoin(cents: Long): Long = cents * COINS_PER_CENT

    private fun yuan(amount: Long, perYuan: Long): String =
        BigDecimal.valueOf(amount).divide(BigDecimal.valueOf(perYuan), 2, RoundingMode.DOWN).toPlainString()

    /** A coin count as shown: as is below 10000, else in 万 (ten thousands) cut to 2 decimals, e.g. 12345 -> "1.23万". */
    fun formatCoin(coin: Long): String = if (coin < 10_000L) coin.toString()
        else BigDecimal.valueOf(coin).divide(BigDecimal.valueOf(10_000L), 2, RoundingMode.DOWN)
            .stripTrailingZeros().toPlainString() + "万"

    fun showToast(text: String) = com.lorsalin.video.common.showToast(text)

    fun showToast(@StringRes resId: Int) = com.lorsalin.video.common.showToast(resId)

    /** True when this view was tapped less than [FAST_CLICK_MS] ago; the tap is then to be ignored. */
    fun isFastClick(view: View): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClicks[view]
        if (last != null && now - last < FAST_CLICK_MS) return true
        lastClicks[view] = now
        return false
    }

    /** One guarded click action for several views. */
    fun click(vararg views: View, action: () -> Unit) {
        views.forEach { v -> v.setOnClickListener { if (!isFastClick(it)) action() } }
    }

    /** Endless gentle pulse that draws the eye to a button; stops when the view leaves the window. */
    fun animateButton(view: View) {
        val anim = ObjectAnimator.ofPropertyValuesHolder(view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.08f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.08f)).apply {
            duration = 600
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
        }
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) { if (!anim.isStarted) anim.start() }
            override fun onViewDetachedFromWindow(v: View) = anim.cancel()
        })
        if (view.isAttachedToWindow) anim.start()
    }

    /** A few quick fades, to point at something that just appeared. */
    fun blink(view: View) {
        ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0.3f).apply {
            duration = 250
            repeatCount = 5
            repeatMode = ValueAnimator.REVERSE
        }.start()
    }

    /** The reward dialog's button layer pulses like a single button. */
    fun setupLayer(layer: View) = animateButton(layer)

    fun loadImage(view: ImageView, url: String) {
        Glide.with(view).load(url.ifEmpty { null }).placeholder(R.drawable.ic_avatar_default).circleCrop().into(view)
    }
}
