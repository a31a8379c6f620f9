package com.lorsalin.video.common

import adsdk.AdInfo
import adsdk.LoadListener

/** Keeps the freshly loaded reward video in [AdManager.rewardAd] and hands it (or null) to callback. */
class RewardLoadCallback(private val sid: String, private val callback: ((AdInfo?) -> Unit)?) : LoadListener {
    override fun onAdLoaded(sid: String) {
        AdManager.resetLoadingFlags()
        AdManager.rewardAd = AdManager.adService?.getCachedAds(this.sid)?.firstOrNull()
        callback?.invoke(AdManager.rewardAd)
    }

    override fun onAdLoadError(sid: String, code: Int, message: String) {
        AdManager.resetLoadingFlags()
        callback?.invoke(null)
    }
}
