package com.lorsalin.video.common

import adsdk.ShowListener

/** A closed interstitial is replaced by loading the next one. */
class InterstitialCloseCallback : ShowListener {
    override fun onAdClosed(sid: String, adSource: String, adId: String, adType: String, extra: String) =
        AdManager.loadInterstitial()
}
