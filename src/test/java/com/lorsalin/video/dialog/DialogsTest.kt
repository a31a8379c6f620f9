/*
 * Shows each of the app's dialogs on a launched MainActivity or a bare Activity and drives it by
 * clicking view ids, checking texts, toasts, analytics events, FlowBus posts and server-side
 * balances. Small extensions wrap show, click and view lookups so each step idles the main looper
 * and posted work has run before the next assertion. posted subscribes to one FlowBus event around
 * a block and returns what it carried; links clicks every ClickableSpan in a text and reads the
 * WebViewActivity intent it starts. Countdown dialogs are advanced with passTime, which moves the
 * looper clock.
 */
package com.lorsalin.video.dialog

import adsdk.AdSdk
import analytics.Analytics
import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorsalin.video.MainActivity
import com.lorsalin.video.SplashActivity
import com.lorsalin.video.TestEnv
import com.lorsalin.video.common.DailyNotifyConfig
import com.lorsalin.video.entity.AppReward
import com.lorsalin.video.entity.AppTask
import com.lorsalin.video.flowbus.FlowBus
import com.lorsalin.video.flowbus.GotRedAndCoinEvent
import com.lorsalin.video.flowbus.SwitchTabEvent
import com.lorsalin.video.ui.WebViewActivity
import com.lorsalin.video.view.CountDownView
import com.ybkk.look.yuan.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import model.RewardInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DialogsTest {

    /**
     * Shows then idles, so layout and any posted work are done before assertions.
     */
    private fun <T : Dialog> T.shown(): T = apply { show(); TestEnv.idle() }
    /**
     * The !! fails fast with NullPointerException if the id is not in this dialog's layout.
     */
    private fun Dialog.click(id: Int) = findViewById<View>(id)!!.performClick().also { TestEnv.idle() }
    private fun Dialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun Dialog.visible(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun Context.str(id: Int) = getString(id)
    /**
     * Moves the looper clock forward, running delayed work such as countdown ticks.
     */
    private fun passTime(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Collects what [event] carries while [block] runs. */
    private fun posted(event: Any, block: () -> Unit): List<Any?> {
        val got = mutableListOf<Any?>()
        // The collector is subscribed and idled before block runs so no post is missed, and the
        // scope is cancelled afterwards to stop collecting.
        val scope = MainScope().apply { launch { FlowBus.on(event).collect { got += it } } }
        TestEnv.idle()
        block()
        TestEnv.idle()
        scope.cancel()
        return got
    }

    /**
     * The 30 is the red amount, shown as +30 in red_bag_value.
     */
    private fun rewardDialog(main: MainActivity, onResult: (Result<AppReward>) -> Unit) =
        RewardDialog(main, "DVR0001", 30, 50, onResult).shown()

    @Test
    fun rewardDialogWatchesVideoThenClaimsRedAndCoin() {
        val user = TestEnv.server.byUid(TestEnv.login())
        val main = TestEnv.launchMain()
        // Balances before the claim, so the deltas can be checked.
        val (red, coin) = user.red to user.coin
        var result: Result<AppReward>? = null
        val dialog = rewardDialog(main) { result = it }
        assertEquals("+30", dialog.text(R.id.red_bag_value))
        // main_btn plays a reward video and then claims, so the result only arrives after server
        // calls finish.
        dialog.click(R.id.main_btn)
        TestEnv.idleUntil { result != null }
        val reward = result!!.getOrThrow()
        assertEquals(30L, reward.red)
        assertTrue(reward.coin > 0)
        // The red grows by exactly the dialog's 30, the coin by whatever the server granted.
        assertEquals(red + 30, user.red)
        assertEquals(coin + reward.coin, user.coin)
        assertFalse(dialog.isShowing)
        assertTrue("circle_red_all_get_success" in Analytics.events)
    }

    @Test
    fun rewardDialogReportsNoAdAndClose() {
        // Every ad load in this test fails.
        AdSdk.getController().failLoads = "no fill"
        val main = TestEnv.launchMain()
        val results = mutableListOf<String?>()
        val failed = rewardDialog(main) { results += it.exceptionOrNull()?.message }
        failed.click(R.id.main_btn)
        TestEnv.idle()
        assertFalse(failed.isShowing)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(main.str(R.string.failed_to_load_ad), toast())
        val closed = rewardDialog(main) { results += it.exceptionOrNull()?.message }
        closed.click(R.id.close)
        assertFalse(closed.isShowing)
        // Failures reach onResult as exceptions whose message names the cause: no_ad for the
        // failed load, close for the close button.
        assertEquals(listOf("no_ad", "close"), results)
    }

    @Test
    fun rewardDialogOnlyRedClaimsTheQueriedAmount() {
        val user = TestEnv.server.byUid(TestEnv.login())
        val main = TestEnv.launchMain()
        var result: Result<AppReward>? = null
        // In only-red mode the amount is queried from the server and appended to only_red_bag.
        val dialog = rewardDialog(main) { result = it }.setShowOnlyRed(true)
        TestEnv.idleUntil { dialog.text(R.id.only_red_bag).endsWith("+3000") }
        dialog.click(R.id.only_red_bag)
        TestEnv.idleUntil { result != null }
        // The claim pays exactly the queried 3000, and the fresh user's red, starting from zero,
        // becomes 3000.
        assertEquals(3000L, result!!.getOrThrow().red)
        assertEquals(3000L, user.red)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun getCoinRewardShowsNativeAdAndHandsOnMore() {
        val main = TestEnv.launchMain()
        var more: Boolean? = null
        // The callback's second argument says whether more was pressed.
        val dialog = GetCoinRewardDialog(main, 50) { _, m -> more = m }.shown()
        assertEquals("+50", dialog.text(R.id.value))
        assertTrue(dialog.visible(R.id.card_view))
        assertTrue(dialog.text(R.id.ad_title).startsWith("Sponsored"))
        // ad_close hides only the native ad card; the dialog stays.
        dialog.click(R.id.ad_close)
        assertFalse(dialog.visible(R.id.card_view))
        // more_btn hands on true but leaves the dialog open; only ok_btn closes it.
        dialog.click(R.id.more_btn)
        assertEquals(true, more)
        assertTrue(dialog.isShowing)
        dialog.click(R.id.ok_btn)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun circleDialogsCountDown() {
        val main = TestEnv.launchMain()
        // The countdown starts at 5 seconds, so 2 seconds later it reads 3.
        val current = CurrentCircleRewardDialog(main, 30, 200, true).shown()
        val view = current.findViewById<CountDownView>(R.id.count_down)!!
        assertEquals("00:00:05", view.text.toString())
        // 200 coins at 100 coins per cent are 2 cents, shown as ≈¥0.02.
        assertEquals("≈¥0.02", current.text(R.id.more_tag))
        passTime(2)
        assertEquals("00:00:03", view.text.toString())
        current.click(R.id.both_btn)
        val finish = CircleRewardFinishDialog(main).shown()
        assertEquals("00:00:05", finish.text(R.id.count_down))
        // Six seconds outlast the 5 second countdown, after which the finish dialog closes itself.
        passTime(6)
        assertFalse(finish.isShowing)
    }

    @Test
    fun closeAndRewardedSimpleReportsTheReward() {
        val main = TestEnv.launchMain()
        val results = mutableListOf<Boolean>()
        val simple = CloseAndRewardedSimple(BoxDialog(main), AppTask(1), main, DialogCallbacks { results += it })
        // A reward of 120 is posted as an AppReward with coin 120, and the callback hears true.
        val got = posted(GotRedAndCoinEvent) { simple.onReward(RewardInfo(120)) }
        assertEquals(120L, (got.single() as AppReward).coin)
        // A null reward shows the failure toast and the callback hears false.
        simple.onReward(null)
        assertEquals(main.str(R.string.failed_to_receive), toast())
        assertEquals(listOf(true, false), results)
    }

    @Test
    fun smallDialogsShowAndHandOn() {
        val main = TestEnv.launchMain()
        var clicked = false
        val coin = CoinWithdrawalDialog(main, 25000) { clicked = true }.shown()
        // 25,000 is shown in 万 units, as 2.5万.
        assertEquals("约2.5万元", coin.text(R.id.yuan))
        coin.click(R.id.btn)
        assertTrue(clicked && !coin.isShowing)
        var code: String? = null
        val invite = InviteCodeDialog(main) { code = it }.shown()
        // An empty code gives a toast and keeps the dialog open; the padded code below is trimmed
        // before being handed on.
        invite.click(R.id.know_btn)
        assertEquals("请填写邀请码", toast())
        assertTrue(invite.isShowing)
        invite.findViewById<TextView>(R.id.edit_text)!!.text = " AB12 "
        invite.click(R.id.know_btn)
        assertEquals("AB12", code)
        assertEquals("+10000", InviteRewardDialog(main, 10000).shown().text(R.id.value))
        assertTrue(InviteRuleDialog(main).shown().text(R.id.content).contains(main.str(R.string.app_name)))
        val newUser = NewUserDialog(main, 800).shown()
        // Clicking btn posts the 800 coins as an AppReward.
        val got = posted(GotRedAndCoinEvent) { newUser.click(R.id.btn) }
        assertEquals(800L, (got.single() as AppReward).coin)
        val tip = TipDialog(main).setContent("c").setSubContent("s").setButton("b", 0, null).shown()
        // Setting a sub content makes content2 visible.
        assertTrue(tip.visible(R.id.content2))
        tip.click(R.id.btn)
        assertFalse(tip.isShowing)
        var one = false
        val tip2 = TipDialog2(main).apply { setContent("a\nb"); setOneButton("ok") { one = true } }.shown()
        assertEquals("a\nb", tip2.text(R.id.tv_content))
        tip2.click(R.id.tv_dialog_btn_one)
        assertTrue(one && !tip2.isShowing)
        SignRuleDialog(main).shown().click(R.id.close)
        // 150 cents are shown as 1.50元.
        assertEquals("1.50元", WithdrawalSuccessDialog(main, 150).shown().text(R.id.value))
    }

    @Test
    fun withdrawalSuccess2ShowsChannelAndCopiesCustomerService() {
        // Clears every type so that WITHDRAWAL is the only value the server holds.
        TestEnv.server.customerService.values.clear()
        TestEnv.server.customerService["WITHDRAWAL"] = "QQ 12345"
        val main = TestEnv.launchMain()
        var pressed = false
        val dialog = WithdrawalSuccessDialog2(main, 1) { pressed = true }.shown()
        // Channel 1 makes the description name Alipay.
        assertTrue(dialog.text(R.id.desc).contains(main.str(R.string.alipay)))
        // The service row appears only after the customer service text has arrived from the
        // server.
        TestEnv.idleUntil { dialog.visible(R.id.service_layout) }
        dialog.click(R.id.copy)
        val clip = (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("QQ 12345", clip.getItemAt(0).text)
        dialog.click(R.id.btn)
        assertTrue(pressed)
    }

    @Test
    fun notifyDialogOpensMainOrSplashWithTheUri() {
        fun open(host: Activity): String {
            val dialog = NotifyDialog(host).shown()
            // Clicks the dialog's root content view.
            dialog.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).performClick()
            assertFalse(dialog.isShowing)
            val next = shadowOf(host).nextStartedActivity
            assertEquals(DailyNotifyConfig.notifyUri, next.data)
            return next.component!!.className
        }
        // From a plain Activity the notification opens SplashActivity, from MainActivity it opens
        // MainActivity; both carry notifyUri.
        assertEquals(SplashActivity::class.java.name, open(Robolectric.buildActivity(Activity::class.java).setup().get()))
        assertEquals(MainActivity::class.java.name, open(TestEnv.launchMain()))
    }

    @Test
    fun redRainCountDownEndsInTheCallback() {
        val main = TestEnv.launchMain()
        var got: RedRainDialog? = null
        val dialog = RedRainDialog(main) { got = it }.shown()
        // Each poll moves the clock one second until the countdown calls back, within 10 s of real
        // time.
        TestEnv.idleUntil(10000) { passTime(1); got != null }
        assertEquals(dialog, got)
        assertFalse(dialog.isShowing)
        got = null
        // now_get_red calls back at once, without waiting for the countdown.
        RedRainDialog(main) { got = it }.shown().click(R.id.now_get_red)
        assertTrue(got != null)
    }

    @Test
    fun signSuccessMilestonesAndTabSwitch() {
        val main = TestEnv.launchMain()
        Analytics.events.clear()
        // Constructing the dialog alone logs the milestone event: counts 1, 7, 12 and 150 log one,
        // 8 does not.
        for (count in listOf(1, 7, 8, 12, 150)) SignSuccessDialog(main, count, "10")
        assertEquals(listOf("sign_d_1", "sign_d_7", "sign_d_12", "sign_d_150"), Analytics.events.filter { it.startsWith("sign_d_") })
        val dialog = SignSuccessDialog(main, 12, "10").shown()
        val content = dialog.findViewById<TextView>(R.id.content)!!.text as Spanned
        // Exactly one span, covering the count 12.
        val span = content.getSpans(0, content.length, Any::class.java).single()
        assertEquals("12", content.substring(content.getSpanStart(span), content.getSpanEnd(span)))
        assertEquals("+10", dialog.text(R.id.value))
        // btn posts a SwitchTabEvent with no value.
        assertEquals(listOf<Any?>(null), posted(SwitchTabEvent) { dialog.click(R.id.btn) })
    }

    /** The link spans of [text], each as (its text, the page title its click opens). */
    private fun links(main: MainActivity, text: TextView): List<Pair<String, String>> {
        val s = text.text as Spanned
        return s.getSpans(0, s.length, ClickableSpan::class.java).map { span ->
            span.onClick(text)
            val intent = shadowOf(main.application).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
            // All extras as strings: one is the page URL, the other the page title.
            val extras = intent.extras!!.let { b -> b.keySet().map { b.getString(it)!! } }
            assertTrue(extras.any { it.startsWith("http") })
            // Pairs the span's own text with the non-URL extra, the title.
            s.substring(s.getSpanStart(span), s.getSpanEnd(span)) to extras.first { !it.startsWith("http") }
        }
    }

    @Test
    fun agreementLinksOpenTheirPages() {
        val main = TestEnv.launchMain()
        val login = LoginDialog(main).shown()
        assertEquals(listOf("《用户协议》" to main.str(R.string.user_agreement), "《隐私政策》" to main.str(R.string.privacy_policy)),
            links(main, login.findViewById(R.id.agree_tip)!!))
        // With the agreement unchecked, login only shows a toast.
        login.findViewById<android.widget.CompoundButton>(R.id.checkbox)!!.isChecked = false
        login.click(R.id.login)
        assertEquals(main.str(R.string.login_agree_first), toast())
        val privacy = PrivacyDialog(main) {}.shown()
        // The privacy dialog's links use the bare titles without the 《》 marks.
        assertEquals(listOf("用户协议" to "用户协议", "隐私政策" to "隐私政策"), links(main, privacy.findViewById(R.id.content)!!))
        // links consumed every started intent, so none is left over.
        assertNull(shadowOf(main.application).nextStartedActivity)
    }
}
