package com.lorsalin.video.common

import adsdk.AdController
import adsdk.LoadListener
import android.app.Activity

/** A reward video loaded on demand: the loading dialog closes, then the video plays or fails. */
class RewardShowCallback(
    private val adService: AdController,
    private val sid: String,
    private val activity: Activity,
    private val listener: RewardVideoListener
) : LoadListener {
    override fun onAdLoaded(sid: String) {
        AdManager.dismissLoading()
        adService.show(activity, null, this.sid, listener)
    }

    override fun onAdLoadError(sid: String, code: Int, message: String) {
        AdManager.dismissLoading()
        listener.onAdFailed(this.sid)
    }
}
