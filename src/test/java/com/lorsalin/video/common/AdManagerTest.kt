/*
 * Checks AdManager's reward video and interstitial handling and WeChatHelper's login and share
 * paths, using the test ad controller and Robolectric shadows. Recorder logs each
 * RewardVideoListener hook in call order, so one list comparison checks both which hooks fired and
 * their order. Loading flags are reset before each test so each one starts from fresh loading
 * state. Load failures are forced through AdSdk.getController().failLoads, per-user ad bans
 * through a logged-in user's server-side adfBidAll, and WeChat through TestEnv's install and
 * answer helpers.
 */
package com.lorsalin.video.common

import adsdk.AdInfo
import adsdk.AdSdk
import androidx.lifecycle.MutableLiveData
import callback.DataCallback
import coin.sdk.CoinSdk
import com.lorsalin.video.App
import com.lorsalin.video.MainActivity
import com.lorsalin.video.TestEnv
import com.lorsalin.video.base.AppSettings
import com.lorsalin.video.dialog.LoadingDialog
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.ybkk.look.yuan.R
import model.UserInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdManagerTest {

    /** Writes down which hooks of a reward video it heard, in order. */
    class Recorder : RewardVideoListener() {
        val calls = mutableListOf<String>()
        override fun onRewardCancel() { calls += "cancel" }
        override fun onRewardEnd() { calls += "end" }
        override fun onRewardStart() { calls += "start" }
        override fun onRewardReady() { calls += "ready" }
        override fun showRewardTip() { calls += "tip" }
        /**
         * The base implementation runs first so its own handling still happens, then the call is
         * recorded.
         */
        override fun onAdLoadFailed(msg: String) { super.onAdLoadFailed(msg); calls += "failed" }
    }

    /**
     * The full hook sequence of one video that played to the end.
     */
    private val played = listOf("start", "ready", "cancel", "end", "tip")
    /**
     * A getter, so the string resolves against the running App each time.
     */
    private val rewardSid get() = App.instance.getString(R.string.reward_video_sid)

    @Before
    fun reset() = AdManager.resetLoadingFlags()

    @Test
    fun rewardVideoCachedFreshAndFailed() {
        val main = TestEnv.launchMain()
        var ad: AdInfo? = null
        // The first load fetches a new ad and keeps it as rewardAd.
        AdManager.loadRewardVideo { ad = it }
        TestEnv.idle()
        assertEquals(ad, AdManager.rewardAd)
        var cached: AdInfo? = null
        // With an ad cached, the callback runs synchronously, with no idle before the check.
        AdManager.loadRewardVideo { cached = it }
        assertEquals(ad!!.adId, cached!!.adId)

        val fromCache = Recorder()
        AdManager.showRewardVideo(main, fromCache)
        // Playing a cached ad needs no loading dialog.
        assertFalse(ShadowDialog.getLatestDialog() is LoadingDialog)
        TestEnv.idle()
        assertEquals(played, fromCache.calls)
        assertTrue(fromCache.rewardInfo.verified && fromCache.rewardInfo.tradeNo.startsWith("TN"))
        assertTrue(fromCache.rewardInfo.startTime > 0 && fromCache.rewardInfo.duration in 0..60000)

        val fresh = Recorder()
        // Passing false forces a new load, so a LoadingDialog shows until the load finishes.
        AdManager.showRewardVideo(main, fresh, false)
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading is LoadingDialog && loading.isShowing)
        TestEnv.idle()
        assertFalse(loading.isShowing)
        assertEquals(played, fresh.calls)

        // From here every load fails with "no fill".
        AdSdk.getController().failLoads = "no fill"
        val failed = Recorder()
        AdManager.showRewardVideo(main, failed, false)
        TestEnv.idle()
        // A failed load reports only onAdLoadFailed and closes the loading dialog.
        assertEquals(listOf("failed"), failed.calls)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // Starts non-null so the assertion proves the callback was given null after the failed
        // load.
        var none: AdInfo? = AdInfo("", "", 0, "", "")
        AdManager.loadRewardVideo { none = it }
        TestEnv.idle()
        assertNull(none)
    }

    @Test
    fun adsOffOrForbiddenShowNothing() {
        val uid = TestEnv.login()
        val main = TestEnv.launchMain()
        // With ads disabled in settings, the listener hears only failed, synchronously.
        AppSettings.setAdEnabled(false)
        val off = Recorder()
        AdManager.showRewardVideo(main, off)
        assertEquals(listOf("failed"), off.calls)
        AppSettings.setAdEnabled(true)

        // The next user info answer will carry an ad ban, whose clientMessage is what the user
        // sees as a toast.
        TestEnv.server.byUid(uid).adfBidAll = JSONObject().put("code", 7).put("message", "F7").put("clientMessage", "ads are off for you")
        var info: Any? = null
        CoinSdk.getInstance().fetchUserInfo(object : DataCallback<UserInfo> {
            override fun onSaveSucceeded(result: UserInfo) { info = result }
            override fun onError(error: ad.AdError) { info = error }
        })
        TestEnv.idleUntil { info != null }
        val forbidden = Recorder()
        AdManager.showRewardVideo(main, forbidden, false)
        TestEnv.idle()
        assertEquals("ads are off for you", ShadowToast.getTextOfLatestToast())
        // A banned user gets the toast but no listener hooks and no loading dialog.
        assertTrue(forbidden.calls.isEmpty())
        assertFalse(ShadowDialog.getLatestDialog() is LoadingDialog)
    }

    @Test
    fun mainActivityPreloadsAndReleasesAds() {
        val started = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = started.get()
        val interSid = main.getString(R.string.inter_sid)
        val ads = AdSdk.getController()
        TestEnv.idle()
        // Launching MainActivity preloads both the interstitial and the reward video slot.
        assertTrue(ads.isReady(interSid) && ads.isReady(rewardSid))
        AdManager.showInterstitial(main)
        // Showing the interstitial uses up the loaded ad; after idling it has been loaded again.
        assertFalse(ads.isReady(interSid))
        TestEnv.idle()
        assertTrue(ads.isReady(interSid))
        // Destroying the activity releases both slots.
        started.pause().stop().destroy()
        assertFalse(ads.isReady(interSid) || ads.isReady(rewardSid))
    }

    private fun deliver(resp: BaseResp?) = TestEnv.weChatAnswers(resp).get()

    @Test
    fun weChatAnswersReachTheLoginObserver() {
        TestEnv.launchMain()
        val got = MutableLiveData<BaseResp>()
        // A fresh LiveData so only answers from this test land in it.
        WeChatHelper.respLiveData = got
        // A successful auth answer is forwarded with its code, and the entry activity finishes
        // itself.
        val entry = deliver(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK; code = "wx-code" })
        assertEquals("wx-code", (got.value as SendAuth.Resp).code)
        assertTrue(entry.isFinishing)
        got.value = null
        // A share answer is not posted to the login observer.
        deliver(SendMessageToWX.Resp().apply { errCode = BaseResp.ErrCode.ERR_OK })
        assertNull(got.value)
        // A cancelled auth is still posted, with its error code, so the observer can react to it.
        deliver(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL })
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, got.value!!.errCode)
        got.value = null
        // An intent with no answer still finishes the entry activity and posts nothing.
        assertTrue(deliver(null).isFinishing)
        assertNull(got.value)
    }

    @Test
    fun weChatLoginAndShareRequests() {
        val main = TestEnv.launchMain()
        // Dropping the cached API makes the next call build a new one, which sees WeChat as not
        // installed.
        WeChatHelper::class.java.getDeclaredField("apiInstance").apply { isAccessible = true }.set(WeChatHelper, null)
        assertFalse(WeChatHelper.loginWithWeChat())
        assertEquals(main.getString(R.string.please_install_wechat_first), ShadowToast.getTextOfLatestToast())
        TestEnv.installWeChat()
        // Once installed, login starts an activity in the WeChat package asking for the
        // snsapi_userinfo scope.
        assertTrue(WeChatHelper.loginWithWeChat())
        val auth = shadowOf(main.application).nextStartedActivity
        assertEquals("com.tencent.mm", auth.component!!.packageName)
        assertEquals("snsapi_userinfo", auth.getStringExtra("_wxapi_sendauth_req_scope"))
        // true selects the chat session scene, checked on the started intent below.
        WeChatHelper.shareDefaultLink(true, "http://share.example/app")
        val share = shadowOf(main.application).nextStartedActivity
        assertEquals(SendMessageToWX.Req.WXSceneSession, share.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1))
    }
}
