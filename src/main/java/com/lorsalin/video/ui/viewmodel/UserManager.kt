package com.lorsalin.video.ui.viewmodel

import ad.AdError
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import callback.DataCallback
import coin.sdk.CoinSdk
import com.lorsalin.video.AppConfig
import com.lorsalin.video.base.AppSettings
import com.lorsalin.video.common.WeChatHelper
import com.lorsalin.video.dialog.LoginDialog
import com.lorsalin.video.net.CoinException
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import model.UserInfo
import model.WithdrawalInfo
import model.WithdrawalItem
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The signed-in user as the withdrawal screen shows it: profile, red and coin balances (coins) and
 * the withdrawal tiers, all from the coin server. Logged out, everything is the guest view (null
 * user, zero balances, a new user's tiers).
 */
object UserManager {

    val userInfo = MutableLiveData<UserInfo?>(null)
    val redValueLive = MutableLiveData(0L)
    val coinValueLive = MutableLiveData(0L)
    val redItems = MutableLiveData<List<WithdrawalItem>>()
    val coinList = MutableLiveData<List<WithdrawalItem>>()

    val isLoggedIn: Boolean get() = AppSettings.isLoggedIn()
    val redValue: Long get() = redValueLive.value ?: 0L
    val coinValue: Long get() = coinValueLive.value ?: 0L

    /** Least whole-balance coin withdrawal, in cents (from the tier list). */
    var goldThreshold = 0L
        private set

    /**
     * Asks WeChat for an auth code (the answer comes back through the WeChat entry activity), then
     * trades it for the coin server's token. [callback] gets the token or the failure.
     */
    fun login(scope: CoroutineScope, callback: (Result<String>) -> Unit) {
        val answer = MutableLiveData<BaseResp>()
        WeChatHelper.respLiveData = answer
        if (!WeChatHelper.loginWithWeChat()) {
            WeChatHelper.respLiveData = null
            callback(Result.failure(IllegalStateException("WeChat login not sent")))
            return
        }
        scope.launch {
            val result = runCatching {
                val resp = answer.asFlow().first()
                val code = (resp as? SendAuth.Resp)?.takeIf { it.errCode == BaseResp.ErrCode.ERR_OK }?.code
                    ?: throw CoinException(resp.errCode, resp.errStr)
                loginWeChat(code)
            }
            if (WeChatHelper.respLiveData === answer) WeChatHelper.respLiveData = null
            if (result.isSuccess) {
                refresh()
                loadItems()
            }
            callback(result)
        }
    }

    private suspend fun loginWeChat(code: String) = suspendCancellableCoroutine<String> { c ->
        CoinSdk.getInstance().loginWeChat(code, AppConfig.INVITE, object : DataCallback<String> {
            override fun onSaveSucceeded(result: String) {
                if (c.isActive) c.resume(result)
            }

            override fun onError(error: AdError) {
                if (c.isActive) c.resumeWithException(CoinException(error.code, error.message))
            }
        })
    }

    /** True when logged in; otherwise opens the login dialog and returns false. */
    fun requireLogin(activity: FragmentActivity): Boolean {
        if (isLoggedIn) return true
        LoginDialog(activity).show()
        return false
    }

    /** Reloads profile, balances and tasks from the server (guest view when logged out). */
    fun refresh() {
        TaskManager.updateTasks()
        if (!isLoggedIn) {
            userInfo.value = null
            redValueLive.value = 0L
            coinValueLive.value = 0L
            return
        }
        CoinSdk.getInstance().fetchUserInfo(object : DataCallback<UserInfo> {
            override fun onSaveSucceeded(result: UserInfo) {
                if (!isLoggedIn) return
                userInfo.value = result
                redValueLive.value = result.red
                coinValueLive.value = result.coin
            }

            override fun onError(error: AdError) {}
        })
    }

    /**
     * Reloads the red and coin tiers (a guest gets a new user's tiers); a failed load hands the
     * current lists out again. An answer for a token that has changed since is dropped.
     */
    fun loadItems() {
        val token = CoinSdk.getInstance().accessToken
        CoinSdk.getInstance().fetchWithdrawal(object : DataCallback<WithdrawalInfo> {
            override fun onSaveSucceeded(result: WithdrawalInfo) {
                if (token != CoinSdk.getInstance().accessToken) return
                goldThreshold = result.goldThreshold
                redItems.value = result.redItems
                coinList.value = result.coinItems
            }

            override fun onError(error: AdError) {
                redItems.value = redItems.value ?: emptyList()
                coinList.value = coinList.value ?: emptyList()
            }
        })
    }

    /** Credits a claimed red reward (coins) until the next refresh brings the server's balance. */
    fun addRed(amount: Long) {
        redValueLive.value = redValue + amount
    }

    /** Credits claimed coins until the next refresh brings the server's balance. */
    fun addCoin(amount: Long) {
        coinValueLive.value = coinValue + amount
    }

    /** Forgets the token and shows the guest view. */
    fun logout() {
        CoinSdk.getInstance().clearLoginState()
        refresh()
        loadItems()
    }
}
