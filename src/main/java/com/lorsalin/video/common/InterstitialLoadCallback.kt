package com.lorsalin.video.common

import adsdk.LoadListener

/** Ends an interstitial load either way, so the next [AdManager.loadInterstitial] may run. */
class InterstitialLoadCallback : LoadListener {
    override fun onAdLoaded(sid: String) = AdManager.resetLoadingFlags()

    override fun onAdLoadError(sid: String, code: Int, message: String) = AdManager.resetLoadingFlags()
}
