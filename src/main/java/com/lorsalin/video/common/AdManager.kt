/*
 * Wraps the ad SDK controller for the interstitial and rewarded-video slots, whose sids come from
 * string resources. The interLoading and rewardLoading flags stop a second load of the same slot.
 * Only resetLoadingFlags sets them back to false. A reward is shown either from the cache or by
 * loading behind a LoadingDialog, which dismissLoading later closes. releaseAds destroys every
 * slot and emits false on loadingFlow.
 */
package com.lorsalin.video.common

import adsdk.AdController
import adsdk.AdInfo
import adsdk.AdRequest
import adsdk.AdSdk
import android.app.Activity
import android.util.Log
import coin.sdk.CoinSdk
import com.lorsalin.video.App
import com.lorsalin.video.base.AppSettings
import com.lorsalin.video.dialog.LoadingDialog
import com.lorsalin.video.utils.DensityUtils
import com.ybkk.look.yuan.R
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

object AdManager {
    private var loadingDialog: LoadingDialog? = null
    private var interLoading = false
    private var rewardLoading = false
    var rewardAd: AdInfo? = null
    /**
     * New collectors get the latest value, and with DROP_OLDEST tryEmit always succeeds by
     * discarding the oldest buffered value when full.
     */
    val loadingFlow = MutableSharedFlow<Boolean>(1, 1, BufferOverflow.DROP_OLDEST)
    var sidList: List<String> = ArrayList()
        private set

    /**
     * Null until AdSdk reports it is initialized, so each method below returns early or reports
     * unavailability instead of touching the SDK.
     */
    val adService: AdController?
        get() = if (AdSdk.isInitialized()) {
            AdSdk.getController()
        } else null

    /**
     * 加载插屏
     */
    fun loadInterstitial() {
        val adService = adService ?: return
        val sid = App.instance.getString(R.string.inter_sid)
        if (adService.isReady(sid)) {
            return
        }
        if (interLoading) {
            Log.e("#", "inter is loading")
            return
        }
        // Express width is the screen width in dp minus 48; for example, if px2dp maps 1080 px to
        // 360 dp, the ad is requested 312 dp wide.
        val w = App.instance.resources.displayMetrics.widthPixels
        val request = AdRequest.Builder()
            .setSid(sid)
            .setExpressWidth(DensityUtils.px2dp(w) - 48)
            .build()
        // Loads against the main activity when there is one, otherwise against the application.
        adService.load(if (App.instance.mainActivity != null) App.instance.mainActivity else App.instance, request, InterstitialLoadCallback())
        interLoading = true
    }

    /**
     * 展示插屏
     */
    fun showInterstitial(activity: Activity) {
        val sid = App.instance.getString(R.string.inter_sid)
        // Shows an interstitial only when ads are enabled and one is already cached; this method
        // never starts a load.
        if (!AppSettings.isAdEnabled()) {
            return
        }
        adService?.run {
            if (isReady(sid)) {
                show(activity, null, sid, InterstitialCloseCallback())
            }
        }
    }

    /**
     * 加载广告并赋值给[rewardAd]以及返回广告
     */
    fun loadRewardVideo(callback: ((AdInfo?) -> Unit)? = null) {
        val adService = adService
        if (adService == null) {
            callback?.invoke(null)
            return
        }
        val sid = App.instance.getString(R.string.reward_video_sid)
        if (adService.isReady(sid)) {
            // reduce { acc, _ -> acc } keeps the first element, so a cache of [a, b, c] yields a;
            // an empty or null cache leaves rewardAd null.
            rewardAd = adService.getCachedAds(sid)?.takeIf { it.isNotEmpty() }?.reduce { acc, adInfo -> acc }
            callback?.invoke(rewardAd)
            return
        }
        // A call made while a load is pending returns without invoking its callback.
        if (rewardLoading) {
            Log.e("#", "reward is loading")
            return
        }
        val request = AdRequest.Builder()
            .setSid(sid)
            .build()
        adService.load(
            if (App.instance.mainActivity != null) App.instance.mainActivity else App.instance,
            request,
            RewardLoadCallback(sid, callback)
        )
        rewardLoading = true
    }

    /**
     * 展示激励广告
     */
    fun showRewardVideo(activity: Activity, listener: RewardVideoListener, goToCache: Boolean = true) {
        val sid = App.instance.getString(R.string.reward_video_sid)
        val adService = adService
        if (adService == null) {
            listener.onAdUnavailable(sid)
            return
        }
        if (!AppSettings.isAdEnabled()) {
            listener.onAdUnavailable(sid)
            return
        }
        // With goToCache false, a ready ad is ignored and a fresh load is forced.
        if (goToCache && adService.isReady(sid)) {
            adService.show(activity, null, sid, listener)
            return
        }
        // Only the load path checks adfBidAll: a cached ad is still shown above, but here a set
        // value is toasted and nothing loads.
        val forbiddenAll = CoinSdk.getInstance().adfBidAll
        if (forbiddenAll != null) {
            showToast(forbiddenAll.clientMessage)
            return
        }
        loadingDialog = LoadingDialog(activity).apply { show() }
        adService.load(
            activity,
            AdRequest.Builder().setSid(sid).build(),
            RewardShowCallback(adService, sid, activity, listener)
        )
    }

    /**
     * 释放广告
     */
    fun releaseAds() {
        adService?.destroy(App.instance.getString(R.string.reward_video_sid))
        adService?.destroy(App.instance.getString(R.string.inter_sid))
        NativeAdManager.destroy(App.instance.getString(R.string.native_sid))
        loadingFlow.tryEmit(false)
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * Without this call, a set flag makes every later load of that slot return early.
     */
    fun resetLoadingFlags(){
        rewardLoading=false
        interLoading=false
    }

}
