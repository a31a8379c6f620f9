package com.lorsalin.video.common

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import ad.AdError
import callback.DataCallback
import coin.sdk.CoinSdk
import com.lorsalin.video.App
import com.lorsalin.video.net.api
import com.lorsalin.video.net.awaitData
import com.lorsalin.video.net.toRequestBody
import device.DeviceUtils
import model.AdReportResult
import reward.RewardReporter
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/** Shows a short toast; safe from any thread. */
fun showToast(text: String) = showToastWithGravity(text, null)

fun showToast(@StringRes resId: Int) = showToast(App.instance.getString(resId))

/** A toast placed by [gravity] (e.g. Gravity.CENTER); null keeps the system's place. */
fun showToastWithGravity(text: CharSequence, gravity: Int?) {
    val show = Runnable {
        Toast.makeText(App.instance, text, Toast.LENGTH_SHORT).apply { gravity?.let { setGravity(it, 0, 0) } }.show()
    }
    if (Looper.myLooper() == Looper.getMainLooper()) show.run() else Handler(Looper.getMainLooper()).post(show)
}

/** Cents as a yuan text, see [CommonUtils]. */
val Long.centToYuan: String get() = CommonUtils.centToYuan(this)

fun formatCoin(coin: Long): String = CommonUtils.formatCoin(coin)

/** A percentage 0..100 without trailing zeros, cut to one decimal: 42 -> "42", 12.56 -> "12.5". */
fun formatPercent(value: Number): String =
    BigDecimal(value.toString()).max(BigDecimal.ZERO).min(BigDecimal(100))
        .setScale(1, RoundingMode.DOWN).stripTrailingZeros().toPlainString()

/** JPEG bytes of a bitmap (WeChat thumbnails want small bytes and have a white ground). */
fun bitmapToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
    val out = ByteArrayOutputStream()
    bmp.compress(Bitmap.CompressFormat.JPEG, 90, out)
    if (needRecycle) bmp.recycle()
    return out.toByteArray()
}

/** Extras sent with a reward report: this device, the user and the time of the reward. */
fun buildRewardExtra(context: Context = App.instance): Map<String, Any> = mapOf(
    "did" to DeviceUtils.getDeviceId(context),
    "uid" to CoinSdk.getInstance().uid,
    "ts" to System.currentTimeMillis(),
)

/**
 * Claims a red reward of [amount] coins through the app API. Returns the red the server credited,
 * 0 when the claim failed.
 */
suspend fun requestRedReward(amount: Long): Long =
    api().claimReward(mapOf("rewardType" to 3, "amount" to amount).toRequestBody()).awaitData()?.red ?: 0L

/**
 * Claims the coin reward of a watched video: the record goes to the coin SDK as a reward action
 * (reportAdAction) and the server credits the coins. Null when the claim failed.
 */
suspend fun requestCoinReward(record: RewardReporter.RewardRecord, context: Context?): AdReportResult? {
    if (record.extraData.isEmpty()) record.extraData = buildRewardExtra(context ?: App.instance)
    return suspendCancellableCoroutine { c ->
        CoinSdk.getInstance().reportAdAction(record.toAction(), object : DataCallback<AdReportResult> {
            override fun onSaveSucceeded(result: AdReportResult) { if (c.isActive) c.resume(result) }
            override fun onError(error: AdError) { if (c.isActive) c.resume(null) }
        })
    }
}
