package com.lorsalin.video.common

import adsdk.AdRequest
import adsdk.LoadListener
import android.content.Context
import com.`fun`.ad.sdk.FunNativeAd2

/** One native-ad loader per slot; [destroy] drops it and the slot's cached ads. */
object NativeAdManager {
    private val loaders = HashMap<String, NativeAdLoader>()

    fun getLoader(sid: String): NativeAdLoader = loaders.getOrPut(sid) { NativeAdLoader(sid) }

    fun destroy(sid: String) {
        loaders.remove(sid)?.destroyed = true
        AdManager.adService?.destroy(sid)
    }
}

class NativeAdLoader(private val sid: String) {
    internal var destroyed = false

    /** Calls onLoaded on the main thread once an ad arrives; nothing when there is none. */
    fun load(context: Context, onLoaded: (FunNativeAd2) -> Unit) {
        val adService = AdManager.adService ?: return
        adService.load(context, AdRequest.Builder().setSid(sid).build(), object : LoadListener {
            override fun onAdLoaded(sid: String) {
                if (!destroyed) adService.getNativeAd(sid)?.let(onLoaded)
            }

            override fun onAdLoadError(sid: String, code: Int, message: String) {}
        })
    }
}
