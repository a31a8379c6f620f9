/*
 * Holds the shared harness for the withdrawal screen tests. `reset` clears the user, the tier
 * lists, the events and the local counters before each test, and `close` destroys every activity a
 * test opened and clears the AppConfig flags. `launch` builds MainActivity and waits for the user
 * and coin tiers to load. The other helpers reach the fragment, its binding, the latest shown
 * dialog, the latest toast and the report events. Each UI helper idles the main looper after
 * acting, so a test can assert straight after a tap.
 */
package com.lorsalin.video.ui

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.`fun`.report.sdk.FunReportSdk
import com.lorsalin.video.AppConfig
import com.lorsalin.video.MainActivity
import com.lorsalin.video.TestEnv
import com.lorsalin.video.base.AppSettings
import com.lorsalin.video.databinding.FragmentWithdrawalBinding
import com.lorsalin.video.ui.viewmodel.UserManager
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.util.concurrent.TimeUnit

/** Shared set-up of the withdrawal screen tests: the screen in MainActivity, a server user, waiting. */
abstract class WithdrawalScreen {
    /**
     * Every activity controller a test creates is kept here, so `close` can take it down.
     */
    private val opened = mutableListOf<ActivityController<*>>()
    lateinit var main: MainActivity
    /**
     * Assumes the withdrawal fragment is the first fragment MainActivity holds.
     */
    val frag get() = main.supportFragmentManager.fragments.first() as WithdrawalFragment
    val b: FragmentWithdrawalBinding get() = frag.mBinding
    val server get() = TestEnv.server
    /**
     * Returns only the latest dialog, and only while it is showing; a dismissed dialog reads as
     * null.
     */
    val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    val toast: String? get() = ShadowToast.getTextOfLatestToast()
    val events get() = FunReportSdk.b().events.map { it.name }
    fun clearEvents() = FunReportSdk.b().events.clear()

    @Before
    fun reset() {
        TestEnv.server
        UserManager.logout()
        // Nulling the tier lists makes `launch` wait for this test's own fetch rather than a list
        // left from before.
        UserManager.redItems.value = null
        UserManager.coinList.value = null
        clearEvents()
        AppSettings.putInt("action_withdrawal_count", 0)
        AppSettings.totalWithdrawn = 0
    }

    @After
    fun close() {
        opened.forEach { it.pause().stop().destroy() }
        // The AppConfig flags are global, so a flag that one test sets would otherwise carry into
        // the next.
        AppConfig.INVITE = false; AppConfig.GOLD_FIRST = false; AppConfig.TX_ALL = false
    }

    /** A new logged-in server user; [setup] changes its state before the screen loads it. */
    fun user(setup: StandInServer.User.() -> Unit = {}) = server.byUid(TestEnv.login())!!.apply(setup)

    fun launch(): MainActivity {
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        opened += c
        main = c.get()
        // Launch is ready when a logged-in user's info has arrived, or when no one is logged in,
        // and the coin tiers are non-empty.
        waitFor { (!UserManager.isLoggedIn || UserManager.userInfo.value != null) && !UserManager.coinList.value.isNullOrEmpty() }
        return main
    }

    /**
     * Pausing and resuming the latest activity reruns the resume-time layout choices, such as
     * `GOLD_FIRST` and hidden blocks.
     */
    fun resume() = opened.last().pause().resume().also { TestEnv.idle() }

    fun <T : android.app.Activity> start(cls: Class<T>): T {
        // Checks that the started intent targets `cls`, then builds that activity from the same
        // intent so its extras arrive.
        val next = shadowOf(main).nextStartedActivity!!
        org.junit.Assert.assertEquals(cls.name, next.component!!.className)
        return (Robolectric.buildActivity(cls, next).setup().also { opened += it }.get() as T)
    }

    /** Idles (clock included, for delayed posts) until [cond] holds. */
    fun waitFor(cond: () -> Boolean) = TestEnv.idleUntil { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); cond() }

    fun <T : Dialog> waitDialog(cls: Class<T>): T {
        waitFor { cls.isInstance(dialog) }
        return cls.cast(dialog)!!
    }

    fun Dialog.click(id: Int) = findViewById<View>(id)!!.click()
    fun Dialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    /** A tap: only a shown, enabled view takes it. */
    fun View.click() {
        // Throws IllegalStateException on a hidden or disabled view rather than clicking it
        // silently.
        check(isShown && isEnabled) { "tap on a hidden or disabled view" }
        performClick()
        TestEnv.idle()
    }
    fun str(id: Int, vararg args: Any) = main.getString(id, *args)

    fun selectTier(coin: Boolean, position: Int) {
        val list = if (coin) b.coinRecyclerView else b.redRecyclerView
        // The row must already be laid out; otherwise `findViewHolderForAdapterPosition` returns
        // null and the `!!` fails.
        list.findViewHolderForAdapterPosition(position)!!.itemView.click()
    }

    /** WeChat answers through the app's entry activity. */
    fun weChatAnswers(resp: BaseResp) {
        // The entry activity that takes the answer is tracked so that `close` destroys it.
        opened += TestEnv.weChatAnswers(resp)
    }
}
