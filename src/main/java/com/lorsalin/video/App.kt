/*
 * Sets up the process. It stores itself as the shared instance, then starts the coin SDK and then
 * the ad SDK. It counts started activities to tell foreground from background. A main-thread
 * Handler, made on first use, is shared through mainHandler().
 */
package com.lorsalin.video

import adsdk.AdSdk
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import coin.sdk.CoinSdk
import coin.sdk.SdkConfig

class App : Application() {

    /**
     * The MainActivity while it exists; NotifyDialog and AdManager prefer it as their context.
     */
    var mainActivity: Activity? = null

    /**
     * Goes up on each onActivityStarted and down on each onActivityStopped; zero means no activity
     * is started.
     */
    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        // Assigned before anything else here; because instance is lateinit, reading it before this
        // line throws.
        instance = this
        CoinSdk.getInstance().init(this, SdkConfig.Builder()
            .channel("official")
            .appKey("lorsalin_video")
            .appId("1001")
            .shuzilmKey("lorsalin")
            .debug(false)
            .build())
        AdSdk.init(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                startedActivities++
            }

            override fun onActivityStopped(activity: Activity) {
                startedActivities--
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * True while none of the app's activities is started.
     */
    fun isBackground() = startedActivities <= 0

    companion object {
        lateinit var instance: App
    }
}

/**
 * Built lazily on the main looper, so any Runnable posted to it runs on the UI thread.
 */
private val handler by lazy { Handler(Looper.getMainLooper()) }

fun mainHandler(): Handler = handler
