package com.lorsalin.video.base

import android.content.Context
import coin.sdk.CoinSdk
import com.lorsalin.coin.sdk.entity.AppType
import com.lorsalin.coin.sdk.entity.CustomerServiceType
import com.lorsalin.video.App
import com.lorsalin.video.ui.viewmodel.UserManager

/**
 * The app's own settings and counters, kept in SharedPreferences. Login, bind state and whether
 * coins are on are read from the coin SDK; nothing here copies them.
 */
object AppSettings {

    private val prefs get() = App.instance.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    /** Lets Java-style callers write `AppSettings.instance.x`. */
    val instance get() = this

    /** The customer-service contact the withdrawal screens show. */
    val customerServiceKey: CustomerServiceType get() = CustomerServiceType.WITHDRAWAL

    fun isAdEnabled(): Boolean = prefs.getBoolean("ad_enabled", true)

    fun setAdEnabled(on: Boolean) = prefs.edit().putBoolean("ad_enabled", on).apply()

    /** Coins are off only for a red-bag-only app type (RED) from the server. */
    fun isCoinEnabled(): Boolean = CoinSdk.getInstance().appType != AppType.RED

    /** Logged in while the coin SDK holds an access token. */
    fun isLoggedIn(): Boolean = CoinSdk.getInstance().accessToken.isNotEmpty()

    fun refreshUser() = UserManager.refresh()

    fun getInt(key: String): Int = prefs.getInt(key, 0)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    /** Sum of all successful withdrawals, in cents. */
    var totalWithdrawn: Long
        get() = prefs.getLong("total_withdrawn", 0L)
        set(value) = prefs.edit().putLong("total_withdrawn", value).apply()

    /**
     * Both channels count as bound once logged in (the SDK's token): login is through WeChat, and an
     * Alipay account can be filled in from the screen.
     */
    fun bindState(): BindState = BindState(isLoggedIn(), isLoggedIn())

    class BindState(private val wechat: Boolean, private val aliPay: Boolean) {
        fun isWechatBound() = wechat
        fun isAliPayBound() = aliPay
    }
}
