/*
 * Drives CoinSdk end to end under Robolectric against TestEnv's server, and checks each call by
 * what the server recorded or stored for the user. The await helper turns a callback-style call
 * into a return value by pumping the main looper until either hook fires, so results and AdErrors
 * come back the same way. Tests log in through TestEnv.login first, then change the server-side
 * user record through user(uid) to set balances, types or ad flags before the call under test.
 * Token, uid, stored types and preferences carry over between steps, so the order of steps within
 * a test matters.
 */
package coin.sdk

import ad.AdError
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import callback.DataCallback
import com.lorsalin.coin.sdk.entity.AppType
import com.lorsalin.coin.sdk.entity.BuyType
import com.lorsalin.coin.sdk.entity.CustomerServiceType
import com.lorsalin.video.TestEnv
import model.AdAction
import model.AdReportResult
import model.TaskInfo
import model.UserInfo
import model.WithdrawalConfig
import model.WithdrawalInfo
import model.WithdrawalRecord
import model.WithdrawalResult
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import turing.Channel
import turing.TuringManager
import util.SpHelper

@RunWith(RobolectricTestRunner::class)
class CoinSdkTest {
    /**
     * Getters, so each access reads the current singleton, server and application instead of a
     * value captured at construction.
     */
    private val sdk get() = CoinSdk.getInstance()
    private val server get() = TestEnv.server
    private val app get() = RuntimeEnvironment.getApplication()

    /** Runs one SDK call and waits for its answer: the result, or the AdError. */
    private fun <T> await(call: (DataCallback<T>) -> Unit): Any? {
        // Holds either the T result or the AdError, which is why await returns Any? and callers
        // cast.
        var out: Any? = null
        var done = false
        call(object : DataCallback<T> {
            override fun onSaveSucceeded(result: T) { out = result; done = true }
            override fun onError(error: AdError) { out = error; done = true }
        })
        // Answers arrive on the main thread, so the looper must be idled repeatedly; idleUntil
        // fails with "timed out" after its default 15 s.
        TestEnv.idleUntil { done }
        return out
    }

    /**
     * The cast makes a call that unexpectedly succeeds fail here with ClassCastException rather
     * than at an assertion.
     */
    private fun errorOf(call: (DataCallback<Any?>) -> Unit) = (await(call) as AdError).message

    /**
     * Fails with NullPointerException if the server holds no user with this uid.
     */
    private fun user(uid: Long) = server.byUid(uid)!!

    @Test
    fun initStartsRiskSdkReportsAndWatchesInstalls() {
        TestEnv.idle() // points the SDK at the stand-in server before init sends its first report
        // A known ANDROID_ID lets getDeviceId be checked against it after init.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "test-device")
        // Clearing both flags makes init start the risk SDK from scratch, and zeroing Channel.code
        // lets the next assertions prove init set it.
        TuringManager.initialized.set(false)
        TuringManager.initializing.set(false)
        Channel.code = 0
        sdk.init(app, SdkConfig.Builder().channel("test-channel").appId("7").shuzilmKey("k").build())

        assertTrue(sdk.isInitialized)
        assertEquals(108961, Channel.code)
        assertTrue(TuringManager.initialized.get())
        assertEquals(TuringManager.getTicket(), SdkHelper.getTpId())
        assertEquals("test-device", SdkHelper.getDeviceId())
        val tpId = SdkHelper.getTpId()
        // The type 1 report is sent asynchronously, so the test waits for one carrying this
        // device's tpId.
        TestEnv.idleUntil { server.reports.any { it.optInt("type") == 1 && it.optString("tpId") == tpId } }
        val report = server.reports.last { it.optString("tpId") == tpId }
        // The at field, which the later type 2 report fills with the user's token, is expected
        // empty here.
        assertEquals("", report.getString("at"))
        // The four device checks travel as 1 or 0 under s_ab, s_vn, s_ally and s_rt, in the same
        // order as isAdbEnabled, isVirtualEnv, isAllyApp and isRooted.
        assertEquals(listOf(sdk.isAdbEnabled, sdk.isVirtualEnv, sdk.isAllyApp, sdk.isRooted).map { if (it) 1 else 0 },
            listOf("s_ab", "s_vn", "s_ally", "s_rt").map { report.getInt(it) })

        // A package-added broadcast has to produce a report naming the package, which shows init
        // registered its receiver.
        app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.installed")))
        TestEnv.idleUntil { server.reports.any { it.optString("pkg") == "com.example.installed" } }

        // Another init while one is in progress leaves the risk SDK alone but still reads its ticket.
        TuringManager.initializing.set(true)
        Channel.code = 5
        sdk.init(app, SdkConfig.Builder().build())
        assertEquals(5, Channel.code)
        // Cleared again so later tests do not see a risk SDK init still in progress.
        TuringManager.initializing.set(false)
    }

    @Test
    fun accountLoginUserInfoLogout() {
        val uid = TestEnv.login("account-user")
        assertEquals(server.users["account-user"]!!.uid, uid)
        val token = sdk.accessToken
        assertEquals(server.users["account-user"]!!.token, token)
        // Set on the server after login; fetchUserInfo must pass them through unchanged.
        user(uid).apply { red = 12345; coin = 678; aliAccount = "a@b.c"; aliName = "Li" }

        val info = await<UserInfo> { sdk.fetchUserInfo(it) } as UserInfo
        assertEquals("User$uid", info.info.nickname)
        assertEquals("a@b.c", info.info.alipayAccount)
        assertEquals(1, info.level.level)
        assertEquals(12345L, info.red)
        assertEquals(678L, info.coin)

        // Same code, same user, new token; the old one is refused from then on.
        assertEquals(uid, TestEnv.login("account-user"))
        assertTrue(token != sdk.accessToken)
        // After this the SDK holds no token, so user info fails with H401.
        sdk.clearLoginState()
        assertEquals("", sdk.accessToken)
        assertEquals(0L, sdk.uid)
        assertEquals("H401", errorOf { sdk.fetchUserInfo(it as DataCallback<UserInfo>) })
    }

    @Test
    fun withdrawalTiersSubmitApplyRecordsAlipay() {
        val u = user(TestEnv.login())
        // 60,000 coins is enough for the 50 tier; the balance check below shows it costs 5,000.
        u.coin = 60_000
        val info = await<WithdrawalInfo> { sdk.fetchWithdrawal(it) } as WithdrawalInfo
        assertEquals(listOf(30L, 5000L, 10000L), info.redItems.map { it.amount })
        val c50 = info.coinItems.first { it.amount == 50L }
        assertTrue(c50.isReady() && c50.isCash)
        assertFalse(info.redItems[1].isReady())

        assertEquals(true, await<Boolean> { sdk.submitWithdrawal(c50.code, 0, it) })
        assertEquals(55_000L, u.coin)
        // A second submission, for code C30, is refused with H4005.
        assertEquals("H4005", errorOf { sdk.submitWithdrawal("C30", 1, it as DataCallback<Boolean>) })
        assertEquals(true, await<Boolean> { sdk.bindAliPay("a@b.c", "张 三", it) })
        assertEquals("张 三", u.aliName)

        // 20,000 coins come back as amount 200, that is 100 coins per amount unit, with the
        // requested channel 1.
        val part = await<WithdrawalResult> { sdk.applyWithdrawal(20_000L, 1, it) } as WithdrawalResult
        assertEquals(200L to 1, part.amount to part.payChannel)
        // A null gold sends no amount key: the server then takes the whole balance.
        val all = await<WithdrawalResult> { sdk.applyWithdrawal(null, 0, it) } as WithdrawalResult
        // The remaining 55,000 − 20,000 = 35,000 coins give 350 at the same rate, and the balance
        // drops to zero.
        assertEquals(350L, all.amount)
        assertEquals(0L, u.coin)

        val records = await<List<WithdrawalRecord>> { sdk.fetchWithdrawalRecords(it) } as List<*>
        // Records come newest first: the full 350, the partial 200, then the 50 tier submitted
        // earlier.
        assertEquals(listOf(350L, 200L, 50L), records.map { (it as WithdrawalRecord).amount })
        val config = await<WithdrawalConfig> { sdk.fetchWithdrawalConfig(it) } as WithdrawalConfig
        // 10,000 coins per yuan is the same 100 coins per amount unit seen above, e.g. 20,000
        // coins to 200.
        assertEquals(30L to 10_000L, config.goldThreshold to config.coinsPerYuan)
    }

    @Test
    fun tasksAndAdReportsExtrasOrderAndPtype() {
        val u = user(TestEnv.login())
        val tasks = await<TaskInfo> { sdk.fetchTasks(it) } as TaskInfo
        // A fresh user's current task is VC0001, with no sign-in counted yet.
        assertEquals("VC0001", tasks.current.code)
        assertEquals(0, tasks.signCount)
        val reward = AdAction.RewardAction().apply {
            reqId = "r1"; taskCode = "VC0002"; rewardType = 4; baseAmount = 9
            // The extras collide with a common field (reqId) and with the action's own fields
            // (ptype, baseAmount), and add one key of their own.
            extras = linkedMapOf("reqId" to "fromExtra", "ptype" to 7, "baseAmount" to 1, "own" to "x")
        }
        val res = await<AdReportResult> { sdk.reportAdAction(reward, it) } as AdReportResult
        // The server grants 300 coins, and since the fresh user started at zero the new balance is
        // also 300.
        assertEquals(300L to 300L, res.coin to res.coinBalance)
        val sent = server.adReports.last { it.optString("reqId") == "fromExtra" }
        // Extras replace common fields; the type's own fields and tpId replace extras.
        assertEquals(listOf("fromExtra", 2, 9, "x"), listOf(sent.get("reqId"), sent.get("ptype"), sent.getInt("baseAmount"), sent.get("own")))
        assertEquals(SdkHelper.getTpId(), sent.getString("tpId"))

        val click = AdAction.ClickAction().apply { reqId = "c1"; actionType = 3; hasClick = true }
        // A click action earns nothing and is sent with ptype 1; a plain AdAction, checked next,
        // sends no ptype key at all.
        assertEquals(0L, (await<AdReportResult> { sdk.reportAdAction(click, it) } as AdReportResult).coin)
        assertEquals(1, server.adReports.last { it.optString("reqId") == "c1" }.getInt("ptype"))
        await<AdReportResult> { sdk.reportAdAction(AdAction().apply { reqId = "plain" }, it) }
        assertFalse(server.adReports.last { it.optString("reqId") == "plain" }.has("ptype"))

        val after = await<TaskInfo> { sdk.fetchTasks(it) } as TaskInfo
        // The reward report marked VC0002 done and counted one sign-in.
        assertEquals(1, after.tasks.first { it.code == "VC0002" }.done)
        assertEquals(1, after.signCount)
        // Both the active count and the type 2 report carrying the user's token arrive
        // asynchronously, hence the wait.
        TestEnv.idleUntil { u.active >= 3 && server.reports.any { it.optInt("type") == 2 && it.optString("at") == u.token } }

        // adfBidAll is null until a user info answer carries that object, and returns to null when
        // a later answer lacks it.
        assertNull(sdk.adfBidAll)
        u.adfBidAll = JSONObject().put("code", 9).put("message", "H0009").put("clientMessage", "ads closed")
        await<UserInfo> { sdk.fetchUserInfo(it) }
        assertEquals("ads closed", sdk.adfBidAll!!.clientMessage)
        u.adfBidAll = null
        await<UserInfo> { sdk.fetchUserInfo(it) }
        assertNull(sdk.adfBidAll)
    }

    @Test
    fun customerServiceCachedPerType() {
        server.customerService["WITHDRAWAL"] = "QQ 12345"
        var got: String? = null
        // The first request goes to the server, so the answer only arrives after the looper runs.
        sdk.getCustomerService(CustomerServiceType.WITHDRAWAL) { got = it }
        TestEnv.idleUntil { got != null }
        assertEquals("QQ 12345", got)
        // A changed server value must not show on the next call, which is how the cache hit is
        // detected.
        server.customerService["WITHDRAWAL"] = "QQ 999"
        got = null
        sdk.getCustomerService(CustomerServiceType.WITHDRAWAL) { got = it }
        assertEquals("QQ 12345", got) // from the cache, synchronously

        server.customerService.remove("GENERAL")
        got = null
        sdk.getCustomerService(CustomerServiceType.GENERAL) { got = it }
        TestEnv.idleUntil { got != null }
        // A type the server does not know comes back as an empty string, and nothing is stored for
        // it under lck_custsev_GENERAL.
        assertEquals("", got)
        assertFalse(SpHelper.getInstance().prefs.contains("lck_custsev_GENERAL"))
    }

    @Test
    fun typesDeviceChecksReinitAndClearLoginStateVersusClearPrefs() {
        val u = user(TestEnv.login())
        // A fresh login leaves both types UNKNOWN until a user info answer reports them.
        assertEquals(AppType.UNKNOWN to BuyType.UNKNOWN, sdk.appType to sdk.buyType)
        u.appType = "COIN"
        u.buyType = "PAID"
        await<UserInfo> { sdk.fetchUserInfo(it) }
        assertEquals(AppType.COIN to BuyType.PAID, sdk.appType to sdk.buyType)
        // Types are kept by ordinal under lck_apkgtp and lck_apkgbuytp; the -1 default shows up if
        // a key is missing.
        assertEquals(AppType.COIN.ordinal, SpHelper.getInstance().prefs.getInt("lck_apkgtp", -1))
        assertEquals(BuyType.PAID.ordinal, SpHelper.getInstance().prefs.getInt("lck_apkgbuytp", -1))

        val cr = app.contentResolver
        Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 1)
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, "com.x/.Clicker")
        Settings.Secure.putInt(cr, Settings.Global.ADB_ENABLED, 1) // CoinSdk reads it through Secure
        // Accessibility enabled plus a listed service makes isAllyApp true, and switching
        // accessibility off alone makes it false.
        assertTrue(sdk.isAllyApp && sdk.isAdbEnabled)
        Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 0)
        assertFalse(sdk.isAllyApp)

        Settings.Secure.putString(cr, Settings.Secure.ANDROID_ID, "reinit-id")
        // reinitSdk rereads the device id from the current ANDROID_ID.
        sdk.reinitSdk()
        assertEquals("reinit-id", SdkHelper.getDeviceId())

        sdk.clearLoginState()
        // clearLoginState empties the token but keeps the stored app type; only clearPrefs resets
        // both types to UNKNOWN.
        assertEquals("" to AppType.COIN, sdk.accessToken to sdk.appType)
        sdk.clearPrefs()
        assertEquals(AppType.UNKNOWN to BuyType.UNKNOWN, sdk.appType to sdk.buyType)
    }
}
