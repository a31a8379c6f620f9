package com.lorsalin.video

import android.os.Looper
import ad.AdError
import callback.DataCallback
import coin.sdk.CoinSdk
import core.ApiConfig
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/**
 * Shared by the tests: one stand-in server per JVM, the app pointed at it, and waiting for answers
 * that arrive on the main thread.
 */
object TestEnv {
    val server: StandInServer by lazy { StandInServer.start() }
    private var users = 0

    init {
        ApiConfig.server = server.url()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun idleUntil(timeoutMs: Long = 5000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (cond()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Logs a new user in through the SDK, as the WeChat login does; returns the uid. */
    fun login(code: String = "wx-test-" + users++): Long {
        var done: Any? = null
        CoinSdk.getInstance().loginWeChat(code, false, object : DataCallback<String> {
            override fun onSaveSucceeded(result: String) { done = result }
            override fun onError(error: AdError) { done = error }
        })
        idleUntil { done != null }
        check(done is String) { "login failed: $done" }
        return CoinSdk.getInstance().uid
    }

    fun launchMain(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
}
