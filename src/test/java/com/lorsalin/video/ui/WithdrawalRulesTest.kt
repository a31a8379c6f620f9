/*
 * Pins down the decision rules behind withdrawals: the order in which red-bag conditions are
 * checked, tier order and stock, how server error codes map to dialogs, the count and total
 * reports, the AliPay account check and the login gate. Most tests drive the screen as a user
 * would. Some call fragment methods directly, such as `RedBagUpdater.updateRedBagView` or
 * `reportAlreadyWithdrawalAmount`, to feed inputs that no screen path would produce.
 */
package com.lorsalin.video.ui

import com.lorsalin.video.AppConfig
import com.lorsalin.video.base.AppSettings
import com.lorsalin.video.common.CommonUtils
import com.lorsalin.video.dialog.InputAliPayAccountDialog
import com.lorsalin.video.dialog.LoginDialog
import com.lorsalin.video.dialog.TipDialog
import com.lorsalin.video.dialog.TipDialog2
import com.lorsalin.video.dialog.WithdrawalSuccessDialog2
import com.lorsalin.video.ui.viewmodel.TaskManager
import com.lorsalin.video.ui.viewmodel.UserManager
import com.ybkk.look.yuan.R
import model.WithdrawalItem
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules the withdrawal flows rest on. */
@RunWith(RobolectricTestRunner::class)
class WithdrawalRulesTest : WithdrawalScreen() {

    @Test
    fun redBagConditionShowsTheFirstUnmetInOrder() {
        // Each `cond` call feeds the red-bag view a 500-cent tier with only the given fields; the
        // user has 1_000 coins and 2 sign days.
        user { coin = 1_000; signCount = 2 }
        launch()
        waitFor { TaskManager.getSignCount() == 2 }
        fun cond(vararg kv: Pair<String, Any>): String {
            RedBagUpdater(frag).updateRedBagView(WithdrawalItem.fromJson(JSONObject(mapOf("amount" to 500L, *kv))))
            return b.redBagConditionDesc.text.toString()
        }
        val coins = str(R.string.condition_red_bag, CommonUtils.centToYuan(500), CommonUtils.formatCoin(1_000))
        // Conditions are checked as ads, sign days, required coins, login days and then level, and
        // the first unmet one is shown; with every field unmet, the ad count wins.
        assertEquals(str(R.string.condition_red_bag_with_ad, 5, 0),
            cond("adCount" to 5, "signDays" to 7, "requiredCoin" to 9_999, "loginDays" to 3, "levelRequire" to 2))
        assertEquals(str(R.string.condition_red_bag_with_sign, 7, 2), cond("signDays" to 7, "requiredCoin" to 9_999))
        // Two sign days meet a `signDays` of 2, so the check falls through to the 9_999 coins the
        // user lacks; the text shows the user's 1_000 coins.
        assertEquals(coins, cond("signDays" to 2, "requiredCoin" to 9_999, "loginDays" to 3))
        assertEquals(str(R.string.condition_red_bag_with_login, 3, 1), cond("loginDays" to 3, "loginCount" to 1, "levelRequire" to 2))
        assertEquals(str(R.string.condition_red_bag_with_level, 2, 1), cond("levelRequire" to 2, "level" to 1))
        // With no conditions at all the coin text still shows, and the tier becomes the selected
        // red item.
        assertEquals(coins, cond())
        assertEquals(500L, frag.mWithdrawalRedItem!!.amount)
    }

    @Test
    fun coinTiersGoInOrderNeedStockAndRefetchAnEmptyCode() {
        val u = user { coin = 1_000_000; coinTiers[0].stock = 0 }
        launch()
        selectTier(true, 0)
        b.withdrawalCoin.click()
        // A tier with no stock left is refused with a toast.
        assertEquals(str(R.string.withdrawal_no_left_time), toast)
        selectTier(true, 3)
        b.withdrawalCoin.click()
        // Tiers must be taken in order, so tapping tier 3 is refused, and the selection ends on
        // the 50-cent tier.
        assertEquals(str(R.string.withdrawal_in_order), toast)
        assertEquals(50L, frag.mWithdrawalCoinItem!!.amount)
        u.coinTiers[1].code = ""
        frag.onShow()
        waitFor { frag.mWithdrawalCoinItem?.code == "" }
        // Still empty after the one refetch: the server refuses it.
        b.withdrawalCoin.click()
        assertEquals(str(R.string.unknown_error), waitDialog(TipDialog::class.java).apply { dismiss() }.text(R.id.content))
        u.coinTiers[1].code = "C50"
        b.withdrawalCoin.click()
        waitDialog(WithdrawalSuccessDialog2::class.java)
        // Once the server has a code, the same tap succeeds and uses the tier's last unit of
        // stock.
        assertEquals(0, u.coinTiers[1].stock)
    }

    @Test
    fun errorCodesPickTheFailureDialog() {
        user { coin = 1_000_000 }
        // Makes one server change, taps withdraw, and returns the failure text; the `finally`
        // block sets all three limits back to 5, 100_000 and 50_000 so each case differs in one
        // limit only.
        fun failure(change: () -> Unit): String = try {
            change()
            b.withdrawalCoin.click()
            waitDialog(TipDialog::class.java).let { it.dismiss(); it.text(R.id.content) }
        } finally {
            server.dailyCount = 5; server.dailyAmount = 100_000; server.wxDailyAmount = 50_000
        }
        launch()
        assertEquals(str(R.string.withdrawal_error_limit), failure { server.dailyCount = 0 })
        assertEquals(str(R.string.withdrawal_error_limit), failure { server.dailyAmount = 0 })
        assertEquals(str(R.string.withdrawal_error_wx_limit), failure { server.wxDailyAmount = 0 })
        assertEquals(str(R.string.unknown_error), failure { b.aliPayChooseBtn.isChecked = true; b.aliPayAccount.text = "x" })
        // Each failure reports its own `txx_` code event, plus a shared `tx_fail`.
        assertTrue(events.containsAll(listOf("txx_H4026", "txx_H4027", "txx_H4028", "txx_H4005", "tx_fail")))
        AppConfig.TX_ALL = true
        launch()
        // The whole-balance mode maps the WeChat daily limit to the same dialog.
        assertEquals(str(R.string.withdrawal_error_wx_limit), failure { server.wxDailyAmount = 0 })
    }

    @Test
    fun successCountAndTotalReports() {
        AppSettings.putInt("action_withdrawal_count", 9)
        AppSettings.totalWithdrawn = 100
        user { coin = 1_000_000 }
        launch()
        b.withdrawalCoin.click()
        waitDialog(WithdrawalSuccessDialog2::class.java).dismiss()
        // From a prior total of 100, the 30 withdrawn makes 130, and ten `tx_y_` events fire,
        // including thresholds below 100; the count going from 9 to 10 reports `tx_10`.
        assertEquals(listOf(30, 50, 60, 70, 80, 90, 100, 110, 120, 130).map { "tx_y_$it" }, events.filter { it.startsWith("tx_y_") })
        assertTrue(events.contains("tx_10"))
        waitFor { UserManager.coinList.value!![0].stock == 0 }
        clearEvents()
        selectTier(true, 1)
        b.withdrawalCoin.click()
        waitDialog(WithdrawalSuccessDialog2::class.java)
        assertEquals(11, AppSettings.getInt("action_withdrawal_count"))
        // Count 11 reports no `tx_` count event, and a total of 29 reports nothing, while a total
        // of 2_000 reports 27 events.
        assertFalse(events.any { it.matches(Regex("tx_\\d+")) })
        clearEvents()
        frag.reportAlreadyWithdrawalAmount(29)
        assertEquals(emptyList<String>(), events)
        frag.reportAlreadyWithdrawalAmount(2_000)
        assertEquals(27, events.size)
    }

    @Test
    fun alipayChosenWithoutAccountAsksForOne() {
        val u = user { red = 5_000; coin = 100_000 }
        launch()
        b.aliPayLayout.click()
        b.withdrawalRed.click()
        // With AliPay chosen and no account saved, both red and coin withdrawals stop at a
        // TipDialog2, whose button opens the account input.
        val ask = waitDialog(TipDialog2::class.java)
        assertEquals(str(R.string.plz_input_aliPay_account), ask.text(R.id.tv_content))
        ask.click(R.id.tv_dialog_btn_one)
        waitDialog(InputAliPayAccountDialog::class.java).dismiss()
        b.withdrawalCoin.click()
        waitDialog(TipDialog2::class.java).dismiss()
        u.aliAccount = "li@pay.example"
        u.aliName = "LiLei"
        frag.onShow()
        waitFor { b.aliPayAccount.text.toString() == "li@pay.example" }
        b.withdrawalCoin.click()
        waitDialog(WithdrawalSuccessDialog2::class.java)
        // Once the account exists, the withdrawal goes through on channel 1.
        assertEquals(1, u.records[0].getInt("channel"))
    }

    @Test
    fun loggedOutActionsAskForLogin() {
        launch()
        // Without a login, each of these taps opens the login dialog instead of acting, and no
        // activity starts.
        for (v in listOf(b.withdrawalCoin, b.setting, b.withdrawalRecord)) {
            v.click()
            assertTrue(dialog is LoginDialog)
            dialog?.dismiss()
        }
        assertFalse(b.getMoreCoin.isShown)
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
