package com.lorsalin.video.base

import android.content.Context
import coin.sdk.CoinSdk
import com.lorsalin.coin.sdk.entity.CustomerServiceType
import com.lorsalin.video.App
import com.lorsalin.video.ui.viewmodel.UserManager

/**
 * The app's own settings and counters, kept in SharedPreferences. Login, account and bind state
 * are read from the coin SDK and the user info the server gave; nothing here copies them.
 */
object AppSettings {

    private val prefs get() = App.instance.getSharedPreferences("app_settings", Context.MODE_PRIVATE)

    /** Lets Java-style callers write `AppSettings.instance.x`. */
    val instance get() = this

    /** The customer-service contact the withdrawal screens show. */
    val customerServiceKey: CustomerServiceType get() = CustomerServiceType.WITHDRAWAL

    fun isAdEnabled(): Boolean = prefs.getBoolean("ad_enabled", true)

    fun setAdEnabled(on: Boolean) = prefs.edit().putBoolean("ad_enabled", on).apply()

    fun isCoinEnabled(): Boolean = prefs.getBoolean("coin_enabled", true)

    fun setCoinEnabled(on: Boolean) = prefs.edit().putBoolean("coin_enabled", on).apply()

    /** Logged in while the coin SDK holds an access token. */
    fun isLoggedIn(): Boolean = CoinSdk.getInstance().accessToken.isNotEmpty()

    fun refreshUser() = UserManager.refresh()

    fun getInt(key: String): Int = prefs.getInt(key, 0)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    /** Sum of all successful withdrawals, in cents. */
    var totalWithdrawn: Long
        get() = prefs.getLong("total_withdrawn", 0L)
        set(value) = prefs.edit().putLong("total_withdrawn", value).apply()

    /** WeChat counts as bound once logged in (login is through WeChat); Alipay once the server holds an account. */
    fun bindState(): BindState {
        val info = UserManager.userInfo.value?.info
        return BindState(isLoggedIn(), !info?.alipayAccount.isNullOrBlank())
    }

    class BindState(private val wechat: Boolean, private val aliPay: Boolean) {
        fun isWechatBound() = wechat
        fun isAliPayBound() = aliPay
    }
}
