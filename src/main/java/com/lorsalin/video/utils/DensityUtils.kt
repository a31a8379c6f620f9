/*
 * Converts between dp and pixels using the system display density, rounding to the nearest pixel.
 */
package com.lorsalin.video.utils

import android.content.res.Resources
import kotlin.math.roundToInt

object DensityUtils {
    private val density get() = Resources.getSystem().displayMetrics.density

    fun dp2px(dp: Float): Int = (dp * density).roundToInt()

    fun px2dp(px: Int): Int = (px / density).roundToInt()
}
