package com.lorsalin.video.common

import adsdk.ShowListener
import com.lorsalin.video.base.AppSettings

/**
 * What the ad SDK reports while a reward video plays. Every way of getting no ad ends in
 * [onAdFailed] and then [onAdLoadFailed], so a caller overriding either one hears of it.
 */
open class BaseRewardVideoListener : ShowListener {

    override fun onAdShown(sid: String) {}

    /** Counts the rewarded video for the red tiers' ad condition. */
    override fun onAdRewarded(sid: String, adSource: String, adId: String, adType: String, extra: String) {
        AppSettings.putInt("action_reward_ad_count", AppSettings.getInt("action_reward_ad_count") + 1)
    }

    override fun onAdClosed(sid: String, adSource: String, adId: String, adType: String, extra: String) {}

    override fun onAdVerified(sid: String, verified: Boolean, adSource: String, code: Int, tradeNo: String,
                              traceId: String, extraOne: String, extraTwo: String) {}

    override fun onAdFailed(placementId: String) {
        onAdLoadFailed(placementId)
    }

    open fun onAdLoadFailed(msg: String) {
        AdManager.dismissLoading()
    }

    /** No ad service, or ads are off: reported as a failure for [sid]. */
    fun onAdUnavailable(sid: String) = onAdFailed(sid)
}
