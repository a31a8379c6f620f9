/*
 * Hosts WithdrawalFragment in a container built in code and registers itself as App.mainActivity
 * while it lives. It preloads a reward video and an interstitial, and calls the fragment's onShow
 * on every resume.
 */
package com.lorsalin.video

import android.os.Bundle
import android.widget.FrameLayout
import com.lorsalin.video.base.BaseActivity
import com.lorsalin.video.common.AdManager
import com.lorsalin.video.ui.WithdrawalFragment
import com.ybkk.look.yuan.R

/**
 * Hosts the withdrawal screen. Started by SplashActivity, or by NotifyDialog with the notify URI
 * as its data.
 */
class MainActivity : BaseActivity() {

    private val fragment = WithdrawalFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        App.instance.mainActivity = this
        setContentView(FrameLayout(this).apply { id = R.id.main_container })
        // commitNow attaches the fragment at once, so it exists before onResume calls onShow.
        supportFragmentManager.beginTransaction().replace(R.id.main_container, fragment).commitNow()
        AdManager.loadRewardVideo()
        AdManager.loadInterstitial()
    }

    override fun onResume() {
        super.onResume()
        fragment.onShow()
    }

    override fun onDestroy() {
        super.onDestroy()
        AdManager.releaseAds()
        // Cleared only while it still points here, so a newer MainActivity that registered itself
        // is kept.
        if (App.instance.mainActivity === this) App.instance.mainActivity = null
    }
}
