/*
 * Drives the withdrawal screen through whole user journeys, with MainActivity and the test
 * server's user state. Each test builds a server user with `user`, launches the activity, taps
 * views and waits for the dialog, toast or text that proves the outcome. The inherited `reset` and
 * `close` run around every test. Server fields such as `coin`, `red` and `records` are read back
 * to check what a withdrawal changed. Values changed on the server reach the screen only after
 * `frag.onShow()` refetches and a `waitFor` sees the new text.
 */
package com.lorsalin.video.ui

import android.content.ClipboardManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import coin.sdk.CoinSdk
import com.lorsalin.video.AppConfig
import com.lorsalin.video.TestEnv
import com.lorsalin.video.base.AppSettings
import com.lorsalin.coin.sdk.entity.AppType
import com.lorsalin.video.common.CommonUtils
import com.lorsalin.video.dialog.GetCoinRewardDialog
import com.lorsalin.video.dialog.InputAliPayAccountDialog
import com.lorsalin.video.dialog.InviteCodeDialog
import com.lorsalin.video.dialog.LoginDialog
import com.lorsalin.video.dialog.TipDialog
import com.lorsalin.video.dialog.WithdrawalSuccessDialog
import com.lorsalin.video.dialog.WithdrawalSuccessDialog2
import com.lorsalin.video.ui.viewmodel.TaskManager
import com.lorsalin.video.ui.viewmodel.UserManager
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.ybkk.look.yuan.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The withdrawal screen's jobs, run from MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class WithdrawalFragmentTest : WithdrawalScreen() {

    /**
     * Casts the view's layout params to ConstraintLayout params, which throws if the parent is not
     * a ConstraintLayout; used to read which block is placed under which.
     */
    private fun params(v: View) = v.layoutParams as ConstraintLayout.LayoutParams

    @Test
    fun accountBalancesTiersAndLayout() {
        launch()
        // Before any login the screen shows the guest label and five coin tiers.
        assertEquals(str(R.string.guest), b.id.text.toString())
        assertEquals(5, b.coinRecyclerView.adapter!!.itemCount)
        val u = user { red = 12_000; coin = 25_000; level = 3 }
        // Server changes take effect only after `onShow` refetches, so the checks below wait for
        // the nickname first.
        frag.onShow()
        waitFor { b.id.text.toString() == u.nickname }
        assertTrue(b.avatar.drawable != null)
        assertEquals(str(R.string.level_format, 3), b.level.text.toString())
        assertEquals(CommonUtils.coinToYuan(12_000), b.redValue.text.toString())
        // Coins show as the raw count, while `coinYuan` shows the converted amount as "=" plus the
        // yuan value plus "元".
        assertEquals("25000", b.coinValue.text.toString())
        assertEquals("=" + CommonUtils.coinToYuan(25_000) + "元", b.coinYuan.text.toString())
        assertEquals(3, b.redRecyclerView.adapter!!.itemCount)
        // By default the coin block sits under the red block; `GOLD_FIRST` flips that order once
        // the fragment resumes.
        assertEquals(R.id.red_layout, params(b.coinLayout).topToBottom)
        AppConfig.GOLD_FIRST = true
        resume()
        assertEquals(R.id.coin_layout, params(b.redLayout).topToBottom)
        u.appType = "RED"
        frag.onShow()
        // Switching the user to the RED app type hides the coin block, but only after the SDK has
        // taken the new type and the screen has resumed.
        waitFor { CoinSdk.getInstance().appType == AppType.RED }
        resume()
        assertEquals(View.GONE, b.coinLayout.visibility)
    }

    @Test
    fun loginThroughWeChatThenInviteCode() {
        AppConfig.INVITE = true
        val inviter = user()
        UserManager.logout()
        launch()
        // The guest tier list is kept so that the identity check at the end proves a new list was
        // loaded after login.
        val guestTiers = UserManager.redItems.value
        selectTier(false, 1)
        b.withdrawalRed.click()
        val login = waitDialog(LoginDialog::class.java)
        // With the agreement box unchecked, login stops at a toast and starts nothing.
        login.findViewById<CheckBox>(R.id.checkbox)!!.isChecked = false
        login.click(R.id.login)
        assertEquals(str(R.string.login_agree_first), toast)
        login.findViewById<CheckBox>(R.id.checkbox)!!.isChecked = true
        TestEnv.installWeChat()
        login.click(R.id.login)
        // Once WeChat is installed, login opens the WeChat package; the auth response below
        // completes it, and its `nanoTime` suffix makes the code unique for each run.
        assertEquals("com.tencent.mm", shadowOf(main.application).nextStartedActivity.component!!.packageName)
        weChatAnswers(SendAuth.Resp().apply { errCode = 0; code = "wx-login-" + System.nanoTime() })
        val invite = waitDialog(InviteCodeDialog::class.java)
        val me = server.byUid(CoinSdk.getInstance().uid)!!
        // The invite dialog appears only after the login dialog has closed and the server has
        // flagged the new user with `invt`.
        assertTrue(!login.isShowing && me.invt)
        invite.click(R.id.know_btn)
        // An empty invite code is refused with a toast and is not sent.
        assertEquals("请填写邀请码", toast)
        invite.findViewById<EditText>(R.id.edit_text)!!.setText(inviter.inviteCode)
        invite.click(R.id.know_btn)
        waitFor { me.invitedBy == inviter.inviteCode && toast == str(R.string.binding_success_tips) }
        waitFor { b.id.text.toString() == me.nickname && UserManager.redItems.value !== guestTiers }
    }

    @Test
    fun redBagWithdrawal() {
        val u = user { red = 1_000_000 }
        launch()
        selectTier(false, 2)
        // Tier 2 needs 50 ads, and none have been watched yet; tapping withdraw shows the same
        // condition text in a TipDialog instead of withdrawing.
        val needsAds = str(R.string.condition_red_bag_with_ad, 50, 0)
        assertEquals(needsAds, b.redBagConditionDesc.text.toString())
        b.withdrawalRed.click()
        waitDialog(TipDialog::class.java).apply { assertEquals(needsAds, text(R.id.content)) }.dismiss()
        selectTier(false, 0)
        assertTrue(b.redBagCondition.isVisible)
        b.withdrawalRed.click()
        waitDialog(WithdrawalSuccessDialog::class.java)
        // Tier 0 took 3_000 from the red balance: 1_000_000 − 3_000 = 997_000.
        assertEquals(997_000L, u.red)
        assertEquals("red", u.records[0].getString("type"))
        waitFor { b.redValue.text.toString() == CommonUtils.coinToYuan(997_000) }
        selectTier(false, 2)
        // After the withdrawal, the tier 2 text reads one ad of 50 instead of none.
        assertEquals(str(R.string.condition_red_bag_with_ad, 50, 1), b.redBagConditionDesc.text.toString())
    }

    @Test
    fun coinTierWithdrawal() {
        val u = user { coin = 2_000 }
        launch()
        // Waits until TaskManager reports an unfinished task before the first tap.
        waitFor { !TaskManager.isTaskCompleted() }
        b.withdrawalCoin.click()
        val tip = waitDialog(TipDialog::class.java)
        // 2_000 coins are short of tier 0's 30 cents; the 100_000 balance below leaves 97_000, so
        // this tier costs 3_000 coins.
        assertEquals(str(R.string.coin_value_not_enough, CommonUtils.centToYuan(30)), tip.text(R.id.content))
        tip.dismiss()
        u.coin = 100_000
        frag.onShow()
        waitFor { UserManager.coinValue == 100_000L }
        b.withdrawalCoin.click()
        waitDialog(WithdrawalSuccessDialog2::class.java)
        assertEquals(97_000L, u.coin)
        assertEquals(0, u.coinTiers[0].stock)
        // A success clears the tier's stock, bumps the local withdrawal count to 1 and adds 30 to
        // the withdrawn total; the events include `tx_1` for the count and `tx_y_30` for the
        // total.
        assertEquals(1, AppSettings.getInt("action_withdrawal_count"))
        assertEquals(30L, AppSettings.totalWithdrawn)
        assertTrue(events.containsAll(listOf("tx_start", "tx_1", "tx_y_30", "tx_succ")))
    }

    @Test
    fun wholeBalanceWithdrawal() {
        AppConfig.TX_ALL = true
        val u = user { coin = 2_000 }
        launch()
        assertEquals(View.VISIBLE, b.allTxGroup.visibility)
        assertEquals(str(R.string.withdrawal_all), b.withdrawalCoin.text.toString())
        // With `TX_ALL` the button withdraws the whole balance, yet 2_000 coins are still refused
        // with the 30-cent minimum.
        b.withdrawalCoin.click()
        assertEquals(str(R.string.gold_not_enough_with_amount, CommonUtils.centToYuan(30)),
            waitDialog(TipDialog::class.java).apply { dismiss() }.text(R.id.content))
        u.coin = 5_000
        frag.onShow()
        waitFor { UserManager.coinValue == 5_000L }
        b.withdrawalCoin.click()
        waitDialog(WithdrawalSuccessDialog2::class.java)
        assertEquals(0L, u.coin)
        // The whole 5_000 coins go, and the record stores 50, the same 100 coins per cent as the
        // tier case.
        assertEquals(50L, u.records[0].getLong("amount"))
    }

    @Test
    fun getMoreCoin() {
        val u = user()
        launch()
        waitFor { b.getMoreCoin.isVisible }
        b.getMoreCoin.click()
        val got = waitDialog(GetCoinRewardDialog::class.java)
        // One tap credits 200 coins on the server at once; the dialog's more button then completes
        // task 0 a second time and closes the dialog.
        assertEquals(200L, u.coin)
        waitFor { b.coinValue.text.toString() == "200" }
        got.click(R.id.more_btn)
        waitFor { u.tasks[0].done == 2 && !got.isShowing }
    }

    @Test
    fun aliPayAccount() {
        val u = user()
        launch()
        assertEquals(str(R.string.input_ali_pay_account), b.aliPayAccount.text.toString())
        b.aliPayBtn.click()
        val input = waitDialog(InputAliPayAccountDialog::class.java)
        // Commit checks the account first and the name second, with a toast for each that is
        // missing.
        input.click(R.id.commit)
        assertEquals(str(R.string.plz_input_aliPay_account), toast)
        input.findViewById<EditText>(R.id.account)!!.setText("li@pay.example")
        input.click(R.id.commit)
        assertEquals(str(R.string.plz_input_aliPay_name), toast)
        input.findViewById<EditText>(R.id.name)!!.setText("LiLei")
        input.click(R.id.commit)
        val confirm = waitDialog(InputAliPayAccountDialog::class.java)
        // A valid commit replaces the input dialog with a new confirm dialog of the same class.
        assertTrue(confirm !== input && !input.isShowing)
        confirm.click(R.id.modify)
        val again = waitDialog(InputAliPayAccountDialog::class.java)
        // Modify reopens the input with the typed account already filled in; commit, then sure,
        // saves it to the server.
        assertEquals("li@pay.example", again.text(R.id.account))
        again.click(R.id.commit)
        waitDialog(InputAliPayAccountDialog::class.java).click(R.id.sure)
        waitFor { b.aliPayAccount.text.toString() == "li@pay.example" }
        assertEquals("LiLei", u.aliName)
        assertEquals(str(R.string.save_success), toast)
        assertEquals(str(R.string.modify_with_space), b.aliPayBtn.text.toString())
    }

    @Test
    fun channelByBindState() {
        launch()
        // A guest sees only the WeChat channel; a logged-in user sees both, with WeChat chosen,
        // and tapping the AliPay row moves the choice.
        assertTrue(b.wechatLayout.isVisible && !b.aliPayLayout.isVisible)
        user()
        launch()
        assertTrue(b.wechatLayout.isVisible && b.aliPayLayout.isVisible && b.wechatChooseBtn.isChecked)
        b.aliPayLayout.click()
        assertTrue(b.aliPayChooseBtn.isChecked && !b.wechatChooseBtn.isChecked)
    }

    @Test
    fun withdrawalRecords() {
        // A server record of type coin, 30 cents, channel 1 must render as the coin label, the
        // yuan amount and the AliPay label.
        user().records.add(JSONObject(mapOf("id" to 1, "type" to "coin", "amount" to 30, "channel" to 1, "status" to 1,
            "time" to System.currentTimeMillis())))
        launch()
        b.withdrawalRecord.click()
        val records = start(WithdrawalRecordActivity::class.java)
        waitFor { records.list.childCount == 1 }
        val line = (records.list.getChildAt(0) as TextView).text.toString()
        assertTrue(line, line.startsWith(str(R.string.record_type_coin) + " " + CommonUtils.centToYuan(30) + "元 · " + str(R.string.alipay)))
    }

    @Test
    fun logoutInSettings() {
        user()
        launch()
        b.setting.click()
        val settings = start(SettingActivity::class.java)
        settings.logout.click()
        assertTrue(settings.isFinishing)
        // Logging out clears the SDK token to an empty string, and the withdrawal screen falls
        // back to the guest label and 0 coins.
        assertEquals("", CoinSdk.getInstance().accessToken)
        waitFor { b.id.text.toString() == str(R.string.guest) }
        assertEquals("0", b.coinValue.text.toString())
    }

    @Test
    fun customerServiceLine() {
        server.customerService["WITHDRAWAL"] = "kf-2024"
        try {
            launch()
            waitFor { b.qq.isVisible }
            val text = b.qq.text as Spanned
            assertTrue(text.endsWith("kf-2024"))
            // The line holds exactly one clickable span, and tapping it copies the service id to
            // the clipboard.
            text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(b.qq)
            val clip = main.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
            assertEquals("kf-2024", clip.getItemAt(0).text.toString())
        } finally {
            // Removes the entry even when an assertion fails, so later tests do not show this
            // line.
            server.customerService.remove("WITHDRAWAL")
        }
    }
}
