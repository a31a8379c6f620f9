/*
 * Base listener for rewarded videos that turns the SDK callbacks into four overridable hooks and
 * records reward data. onAdShown stamps startTime. onAdVerified stamps showTime, reports, updates
 * tasks, fills rewardInfo and then calls onRewardReady. onAdClosed tracks the ad, runs the hooks,
 * reloads an interstitial and shows a tip.
 */
package com.lorsalin.video.common

import adsdk.AdSdk
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import androidx.core.content.ContextCompat
import coin.sdk.CoinSdk
import com.`fun`.report.sdk.FunReportSdk
import com.lorsalin.video.App
import com.lorsalin.video.ui.viewmodel.TaskManager
import com.ybkk.look.yuan.R
import device.DeviceUtils
import reward.RewardReporter
import tracker.AdTracker

open class RewardVideoListener : BaseRewardVideoListener() {

    /**
     * Epoch milliseconds, copied into rewardInfo on verification.
     */
    private var startTime = 0L
    private var showTime = 0L

    /**
     * One record per listener instance: each verification overwrites its fields, and the gdt-only
     * fields keep earlier values when a later source differs.
     */
    val rewardInfo = RewardReporter.RewardRecord()

    /**
     * The SDK callbacks are final, so subclasses react only through the onReward* hooks. Closed
     * triggers cancel and then end.
     */
    final override fun onAdShown(sid: String) {
        super.onAdShown(sid)
        startTime = System.currentTimeMillis()
    }

    final override fun onAdRewarded(sid: String, adSource: String, adId: String, adType: String, extra: String) {
        super.onAdRewarded(sid, adSource, adId, adType, extra)
        onRewardStart()
    }

    final override fun onAdClosed(sid: String, adSource: String, adId: String, adType: String, extra: String) {
        super.onAdClosed(sid, adSource, adId, adType, extra)
        AdTracker.getInstance().trackAd(DeviceUtils.getDeviceId(App.instance), adSource, adId, adType)
        onRewardCancel()
        onRewardEnd()

        // AdManager skips this load if an interstitial is already cached or loading.
        AdManager.loadInterstitial()//继续加载广告
        CoinSdk.getInstance().setActive()

        showRewardTip()
    }

    open fun showRewardTip() {
        val s = SpannableString(App.instance.getString(R.string.watch_ad_to_get_reward_format))
        // Colours the last six characters with colorPrimary, so the formatted string must have at
        // least six characters or setSpan throws.
        s.setSpan(ForegroundColorSpan(ContextCompat.getColor(App.instance, R.color.colorPrimary)), s.length - 6, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        showToastWithGravity(s, Gravity.CENTER)
    }


    final override fun onAdVerified(
        sid: String,
        verified: Boolean,
        adSource: String,
        code: Int,
        tradeNo: String,
        traceId: String,
        extraOne: String,
        extraTwo: String
    ) {
        super.onAdVerified(sid, verified, adSource, code, tradeNo, traceId, extraOne, extraTwo)
        showTime = System.currentTimeMillis()
        FunReportSdk.b().k("rewarded_show", 0.0, FunReportSdk.PaymentCurrency.CNY, null)
        //任务数据更新
        TaskManager.updateTasks()

        //更新uid
        AdSdk.setUserId(CoinSdk.getInstance().uid.toString())
        //填充激励数据
        rewardInfo.extra = extraOne
        if (adSource == "gdt") {
            rewardInfo.gdtExtraOne = extraOne
            rewardInfo.gdtExtraTwo = extraTwo
        }
        rewardInfo.sourceType = AdSdk.getSourceType(adSource)
        rewardInfo.tradeNo = tradeNo
        rewardInfo.traceId = traceId
        rewardInfo.startTime = startTime
        rewardInfo.showTime = showTime
        // Time from shown to verified; for example, shown at 1000 and verified at 31000 gives
        // 30000 ms.
        rewardInfo.duration = showTime - startTime
        rewardInfo.verified = verified
        rewardInfo.code = code.toString()
        rewardInfo.extraData = buildRewardExtra()

        // Called last, so subclasses read a fully populated rewardInfo.
        onRewardReady()
    }

    open fun onRewardStart() {}

    open fun onRewardEnd() {}

    open fun onRewardCancel() {}

    open fun onRewardReady() {}

}
