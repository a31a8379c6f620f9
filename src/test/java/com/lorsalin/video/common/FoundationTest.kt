/*
 * Checks the app's small shared helpers: money conversions and formats, the fast click guard,
 * FlowBus event filtering and DialogManager's queue that shows one dialog at a time. A single
 * plain Activity, built lazily, hosts the views and dialogs. Time-based behaviour is driven by
 * advancing the main looper's clock instead of sleeping.
 */
package com.lorsalin.video.common

import android.app.Activity
import android.app.Dialog
import android.view.View
import calc.MathUtils
import com.lorsalin.video.TestEnv
import com.lorsalin.video.flowbus.FlowBus
import com.lorsalin.video.flowbus.GotRedAndCoinEvent
import com.lorsalin.video.flowbus.SwitchTabEvent
import com.lorsalin.video.utils.DialogManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FoundationTest {

    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Test
    fun moneyConversionsAndFormats() {
        // 100 coins make one cent: 12,345 coins are 123 cents, shown as 1.23, and 99 coins
        // truncate to 0.00.
        assertEquals("1.23", CommonUtils.coinToYuan(12_345))
        assertEquals("0.01", CommonUtils.coinToYuan(100))
        assertEquals("0.00", CommonUtils.coinToYuan(99))
        assertEquals("0.30", CommonUtils.centToYuan(30))
        assertEquals("123.45", 12_345L.centToYuan)
        // coinToCent truncates, 12,399 coins to 123 cents; centToCoin multiplies by 100, 30 cents
        // to 3,000 coins.
        assertEquals(123L, CommonUtils.coinToCent(12_399))
        assertEquals(3_000L, CommonUtils.centToCoin(30))
        // Below 10,000 the number is plain; from there it is in 万 with two decimals truncated,
        // 12,399 to 1.23万, and trailing zeros dropped, 20,000 to 2万.
        assertEquals("9999", formatCoin(9_999))
        assertEquals("1.23万", CommonUtils.formatCoin(12_399))
        assertEquals("2万", formatCoin(20_000))
        // Whole percents stay plain, fractions keep one truncated decimal, 12.56 to 12.5, and
        // values above 100 are capped, 150 to 100.
        assertEquals("42", formatPercent(42))
        assertEquals("12.5", formatPercent(12.56))
        assertEquals("100", formatPercent(150))
        // Integer division truncates, 350 / 100 to 3.
        assertEquals(3L, MathUtils.divide(350, 100))
    }

    @Test
    fun fastClickGuardIgnoresQuickRepeats() {
        val view = View(activity)
        var clicks = 0
        CommonUtils.click(view) { clicks++ }
        // The second click falls inside the guard window and is dropped; moving the clock by
        // FAST_CLICK_MS lets the third through.
        view.performClick()
        view.performClick()
        assertEquals(1, clicks)
        shadowOf(Looper.getMainLooper()).idleFor(CommonUtils.FAST_CLICK_MS, TimeUnit.MILLISECONDS)
        view.performClick()
        assertEquals(2, clicks)
        // True because the last accepted click happened just now.
        assertTrue(CommonUtils.isFastClick(view))
    }

    @Test
    fun flowBusDeliversOnlyTheObservedEvent() {
        val got = mutableListOf<Any?>()
        // The collector only sees SwitchTabEvent posts; a post without a value arrives as null.
        val scope = MainScope().apply { launch { FlowBus.on(SwitchTabEvent).collect { got += it } } }
        // Idling first so the collector is subscribed before anything is posted.
        TestEnv.idle()
        FlowBus.post(SwitchTabEvent, "ANSWER")
        FlowBus.post(GotRedAndCoinEvent, 5L)
        FlowBus.post(SwitchTabEvent)
        TestEnv.idle()
        assertEquals(listOf("ANSWER", null), got)
        scope.cancel()
    }

    @Test
    fun dialogManagerShowsOneAtATimeInOrder() {
        val dm = DialogManager.getInstance()
        // Each dialog calls onDialogShown when it shows, as the queued dialogs are expected to do.
        val (a, b, c) = List(3) { Dialog(activity).apply { setOnShowListener { dm.onDialogShown() } } }
        dm.enqueue(a)
        dm.enqueue(b)
        // Only the first enqueued dialog shows; the next waits until it is dismissed.
        TestEnv.idle()
        assertTrue(a.isShowing)
        assertFalse(b.isShowing)
        a.dismiss()
        TestEnv.idle()
        assertTrue(b.isShowing)
        dm.enqueue(c)
        // A dialog that replaces all others closes the managed one and drops the queue ...
        Dialog(activity).apply { setOnShowListener { dm.dismissAll() } }.show()
        TestEnv.idle()
        assertFalse(b.isShowing)
        assertFalse(c.isShowing)
        // ... but when the queue itself shows it, it stays.
        val d = Dialog(activity).apply { setOnShowListener { dm.dismissAll() } }
        dm.enqueue(d)
        TestEnv.idle()
        assertTrue(d.isShowing)
        d.dismiss()
        TestEnv.idle()
    }
}
