package com.lorsalin.video.net

import com.`fun`.report.sdk.FunReportSdk
import com.lorsalin.video.App
import com.lorsalin.video.common.CommonUtils
import android.content.Context

/**
 * Events for the reporting SDK: a single named event, and one triple for a claimed coin reward
 * (the count of coins, its value in yuan, and the running total in yuan). Values go on as yuan in CNY.
 */
object EventTracker {

    private val prefs get() = App.instance.getSharedPreferences("event_tracker", Context.MODE_PRIVATE)

    fun report(name: String) = send(name, 0.0)

    /** Coins claimed, as a count. */
    fun trackReward(coins: Number) = send("reward_coin", coins.toDouble())

    /** Coins claimed, as income in yuan. */
    fun trackIncome(coins: Number) = send("reward_income", yuan(coins.toLong()))

    /** Adds the claim to the stored total and reports the total in yuan. */
    fun trackAmount(coins: Number) {
        val total = prefs.getLong("reward_total", 0L) + coins.toLong()
        prefs.edit().putLong("reward_total", total).apply()
        send("reward_total", yuan(total))
    }

    private fun yuan(coins: Long) = CommonUtils.coinToYuan(coins).toDouble()

    private fun send(name: String, value: Double) =
        FunReportSdk.b().k(name, value, FunReportSdk.PaymentCurrency.CNY, null)
}
