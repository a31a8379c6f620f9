package com.lorsalin.video

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.os.Looper
import ad.AdError
import callback.DataCallback
import coin.sdk.CoinSdk
import com.lorsalin.video.common.WeChatHelper
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.ybkk.look.yuan.wxapi.WXEntryActivity
import core.ApiConfig
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import com.tencent.mm.opensdk.channel.a.a as WxChecksum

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

    fun idleUntil(timeoutMs: Long = 15000, cond: () -> Boolean) {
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

    /** Makes WeChat look installed (a package with the signature the WeChat SDK checks) and drops the cached API. */
    fun installWeChat() {
        val sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE")
            .apply { isAccessible = true }.get(null) as String
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(sig))
        })
        WeChatHelper::class.java.getDeclaredField("apiInstance").apply { isAccessible = true }.set(WeChatHelper, null)
    }

    /** WeChat's part: starts the app's entry activity with [resp] as its answer, as the WeChat app does. */
    fun weChatAnswers(resp: BaseResp?): ActivityController<WXEntryActivity> {
        val intent = Intent()
        if (resp != null) {
            val version = 0x27000D00
            intent.putExtras(Bundle().also { resp.toBundle(it) })
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", "wx")
                .putExtra("_mmessage_sdkVersion", version).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", WxChecksum.a("wx", version, "com.tencent.mm"))
        }
        return Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup()
    }
}
