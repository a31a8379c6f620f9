package com.lorsalin.video.common

import adsdk.ShowListener

/**
 * What the ad SDK reports while a reward video plays. Every way of getting no ad ends in
 * [onAdFailed] and then [onAdLoadFailed], so a caller overriding either one hears of it.
 */
open class BaseRewardVideoListener : ShowListener {

    override fun onAdShown(sid: String) {}

    override fun onAdRewarded(sid: String, adSource: String, adId: String, adType: String, extra: String) {}

    override fun onAdClosed(sid: String, adSource: String, adId: String, adType: String, extra: String) {}

    override fun onAdVerified(sid: String, verified: Boolean, adSource: String, code: Int, tradeNo: String,
                              traceId: String, extraOne: String, extraTwo: String) {}

    override fun onAdFailed(placementId: String) {
        onAdLoadFailed(placementId)
    }

    open fun onAdLoadFailed(error: String) {
        AdManager.dismissLoading()
    }

    /** No ad service, or ads are off: reported as a failure for [sid]. */
    fun onAdUnavailable(sid: String) = onAdFailed(sid)
}
