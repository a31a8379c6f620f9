/*
 * Runs a withdrawal screen with two balances, a red-bag balance and a coin balance. Each is paid
 * out by picking an amount tier from an AmountAdapter list or, when AppConfig.TX_ALL is set, by
 * withdrawing the whole coin balance. LiveData from UserManager and TaskManager feeds user info,
 * balances, tier lists and the current task into the views, and onShow asks UserManager to reload
 * them. A withdrawal click runs local checks first, then shows a reward video; only the ad
 * listener's onRewardCancel submits the request. The WeChat/Alipay toggle picks the payout
 * channel, and the Alipay account is entered through an input dialog followed by a confirm dialog.
 */
package com.lorsalin.video.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.`fun`.report.sdk.FunReportSdk
import com.lorsalin.video.App
import com.lorsalin.video.AppConfig
import com.lorsalin.video.base.AppSettings
import com.lorsalin.video.base.BaseActivity
import com.lorsalin.video.base.BaseFragment
import com.lorsalin.video.common.AdManager
import com.lorsalin.video.common.CommonUtils
import com.lorsalin.video.common.RewardVideoListener
import com.lorsalin.video.common.showToastWithGravity
import com.lorsalin.video.databinding.FragmentWithdrawalBinding
import com.lorsalin.video.dialog.InputAliPayAccountDialog
import com.lorsalin.video.dialog.TipDialog
import com.lorsalin.video.dialog.TipDialog2
import com.lorsalin.video.dialog.WithdrawalSuccessDialog
import com.lorsalin.video.dialog.WithdrawalSuccessDialog2
import com.lorsalin.video.net.CoinException
import com.lorsalin.video.net.EventTracker
import com.lorsalin.video.net.await
import com.lorsalin.video.net.api
import com.lorsalin.video.net.toRequestBody
import com.lorsalin.video.ui.adapter.AmountAdapter
import com.lorsalin.video.ui.viewmodel.TaskManager
import com.lorsalin.video.ui.viewmodel.UserManager
import com.lorsalin.video.utils.DensityUtils
import com.lorsalin.video.utils.SpanUtils
import com.ybkk.look.yuan.R
import analytics.Analytics
import model.WithdrawalResult
import model.WithdrawalItem
import callback.DataCallback
import coin.sdk.CoinSdk
import ad.AdError
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class WithdrawalFragment : BaseFragment() {

    /**
     * The binding is inflated once per fragment instance, so onCreateView returns the same root
     * view each time it runs.
     */
    val mBinding by lazy { FragmentWithdrawalBinding.inflate(layoutInflater) }

    /**
     * Both adapters are lazy and call requireActivity, so they must not be touched before the
     * fragment is attached; onResume is the earliest use in this class.
     */
    private val mRedBagAdapter by lazy { AmountAdapter(requireActivity(), RedBagAdapterListener(this)) }
    private val mCoinAdapter by lazy { AmountAdapter(requireActivity(), CoinAdapterListener(this)) }

    /**
     * The two selected tiers gate the withdrawal buttons through updateWithdrawalBtn. Inside this
     * class they are only reset to null, each time their tier list reloads.
     */
    var mWithdrawalRedItem: WithdrawalItem? = null
    var mWithdrawalCoinItem: WithdrawalItem? = null

    /**
     * Three states: null means no reload is pending. True means one reload of the coin list was
     * started because the chosen tier had an empty code, and the coinList observer will retry the
     * click.
     */
    private var mIsCodeEmptyRetry: Boolean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return mBinding.root
    }

    override fun onResume() {
        super.onResume()
        mRedBagAdapter.refresh()
        // Runs on every resume, so the layout order follows the current AppSettings and AppConfig
        // values.
        checkAppType()
    }

    /**
     * Hides the coin section when coins are disabled. Otherwise it reorders the two sections by
     * rewriting their ConstraintLayout top constraints. Whichever section goes first is pinned to
     * the parent with no margin, and the other is chained below it with a 10dp gap.
     */
    private fun checkAppType() {
        if (!AppSettings.isCoinEnabled()) {
            mBinding.coinLayout.visibility = View.GONE
        } else {
            if (AppConfig.GOLD_FIRST) {
                (mBinding.coinLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                    // Setting the matching topToBottom/topToTop to UNSET is needed, or both
                    // constraints would stay active at once.
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    topToBottom = ConstraintLayout.LayoutParams.UNSET
                    topMargin = 0
                }
                (mBinding.redLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                    topToTop = ConstraintLayout.LayoutParams.UNSET
                    topToBottom = R.id.coin_layout
                    topMargin = DensityUtils.dp2px(10f)
                }
            } else {
                (mBinding.coinLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                    topToTop = ConstraintLayout.LayoutParams.UNSET
                    topToBottom = R.id.red_layout
                    topMargin = DensityUtils.dp2px(10f)
                }
                (mBinding.redLayout.layoutParams as ConstraintLayout.LayoutParams).apply {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    topToBottom = ConstraintLayout.LayoutParams.UNSET
                    topMargin = 0
                }
            }
        }
    }

    override fun onShow() {
        super.onShow()
        // These calls only start the reloads; the LiveData observers registered in onViewCreated
        // apply the results to the views.
        UserManager.refresh()
        UserManager.loadItems()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The event name depends on login state at the moment the view is created.
        Analytics.onEvent(if (UserManager.isLoggedIn) "mine_page_show_l" else "mine_page_show_u")

        mBinding.rule.text = SpanUtils()
            .append(getString(R.string.attention_cases))
            .setForegroundColor(Color.BLACK)
            .setFontSize(16, true)
            .append(getString(R.string.withdrawal_rule, getString(R.string.app_name)))
            .create()

        mBinding.redRecyclerView.layoutManager = RedBagLayoutManager(requireContext())
        mBinding.redRecyclerView.adapter = mRedBagAdapter

        mBinding.coinRecyclerView.layoutManager = CoinLayoutManager(requireContext())
        mBinding.coinRecyclerView.adapter = mCoinAdapter

        // This click and the three below it all call requireLogin before acting, so a guest is
        // sent to login instead.
        mBinding.withdrawalRecord.setOnClickListener {
            Analytics.onEvent("withdraw_record_click")
            if (UserManager.requireLogin(requireActivity())) {
                WithdrawalRecordActivity.start(requireActivity())
            }
        }
        mBinding.setting.setOnClickListener {
            if (UserManager.requireLogin(requireActivity())) {
                SettingActivity.start(requireActivity())
            }
        }

        mBinding.withdrawalRed.setOnClickListener {
            Analytics.onEvent("red_now_cash_btn_click")
            if (UserManager.requireLogin(requireActivity())) {
                // Nothing happens when no red tier is selected.
                mWithdrawalRedItem?.run { onWithdrawalRedClick(this) }
            }
        }

        mBinding.withdrawalCoin.setOnClickListener {
            Analytics.onEvent("gold_now_withdraw_btn_click")
            if (UserManager.requireLogin(requireActivity())) {
                // With TX_ALL the button withdraws the whole coin balance and ignores the selected
                // coin tier.
                if (AppConfig.TX_ALL) {
                    onAllWithdrawalClick()
                } else {
                    mWithdrawalCoinItem?.run { onWithdrawalCoinClick(this) }
                }
            }
        }

        // The two channel rows behave as one radio group: each click checks its own button and
        // unchecks the other.
        mBinding.wechatLayout.setOnClickListener {
            mBinding.wechatChooseBtn.isChecked = true
            mBinding.aliPayChooseBtn.isChecked = false
        }
        mBinding.aliPayLayout.setOnClickListener {
            mBinding.aliPayChooseBtn.isChecked = true
            mBinding.wechatChooseBtn.isChecked = false
        }
        mBinding.getMoreCoin.setOnClickListener {
            Analytics.onEvent("gold_now_cash_btn_click")
            onGetMoreCoinClick()
        }

        // The TX_ALL branch shows the whole-balance group and hides the tier list, the yuan line
        // and its tip. The other branch does the reverse, and the button label changes to match.
        if (AppConfig.TX_ALL) {
            mBinding.allTxGroup.visibility = View.VISIBLE
            mBinding.coinYuan.visibility = View.GONE
            mBinding.coinTip.visibility = View.GONE
            mBinding.coinRecyclerView.visibility = View.GONE
            mBinding.withdrawalCoin.setText(R.string.withdrawal_all)
        } else {
            mBinding.allTxGroup.visibility = View.GONE
            mBinding.coinYuan.visibility = View.VISIBLE
            mBinding.coinTip.visibility = View.VISIBLE
            mBinding.coinRecyclerView.visibility = View.VISIBLE
            mBinding.withdrawalCoin.setText(R.string.withdrawal_now)
        }

        UserManager.userInfo.observe(viewLifecycleOwner) {
            mBinding.run {
                // A null user object or a null info field means a guest: default avatar, level 0,
                // no WeChat name and an empty Alipay prompt.
                val user = it?.info
                if (user != null) {
                    id.text = user.nickname
                    level.text = getString(R.string.level_format, it?.level?.level)
                    CommonUtils.loadImage(avatar, user.avatar ?: "")

                    wechatAccount.text = user.nickname
                    wechatAccount.isVisible = true

                    // The nickname is shown as the WeChat account name.
                    updateAlipay(user.alipayAccount, user.alipayName)
                } else {
                    id.text = getString(R.string.guest)
                    level.text = getString(R.string.level_format, 0)
                    avatar.setImageResource(R.drawable.ic_avatar_default)

                    wechatAccount.isGone = true

                    updateAlipay()
                }
            }
        }
        UserManager.redValueLive.observe(viewLifecycleOwner) {
            mBinding.redValue.text = CommonUtils.coinToYuan(it).toString()
        }
        UserManager.coinValueLive.observe(viewLifecycleOwner) {
            mBinding.coinValue.text = it.toString()
            val yuan = CommonUtils.coinToYuan(it)
            // coinToYuan turns the coin count into yuan for display, for example "=1.5元" when it
            // returns 1.5.
            mBinding.coinYuan.text = "=" + yuan + "元"

            mBinding.allTxValue.text = SpannableString("¥$yuan").apply {
                // Only the first character, the "¥" sign, gets the 16dp size, so "¥1.5" keeps its
                // number at the view's own text size.
                setSpan(AbsoluteSizeSpan(16, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        UserManager.redItems.observe(viewLifecycleOwner) {
            // The selection and button are cleared before the new data is set, so a tier from an
            // old list can't be withdrawn.
            mWithdrawalRedItem = null
            mBinding.withdrawalRed.isEnabled = false
            mBinding.redBagCondition.isVisible = false
            mRedBagAdapter.setData(it)
        }
        UserManager.coinList.observe(viewLifecycleOwner) {
            (activity as? BaseActivity)?.hideLoading()
            mWithdrawalCoinItem = null
            mBinding.withdrawalCoin.isEnabled = false
            // setData returns a tier, which is used only to resume a pending empty-code retry.
            val withdrawalCoinItem = mCoinAdapter.setData(it)
            // The retry calls onWithdrawalCoinClick again. There mIsCodeEmptyRetry is non-null, so
            // it is reset and the flow goes on instead of reloading again.
            if (mIsCodeEmptyRetry == true && withdrawalCoinItem != null) {
                onWithdrawalCoinClick(withdrawalCoinItem)
            }
        }
        TaskManager.currentTask.observe(viewLifecycleOwner) {
            if (it != null) {
                mBinding.getMoreCoin.isVisible = true
                // The get-more-coin entry is shown and blinks only while TaskManager has a current
                // task.
                CommonUtils.blink(mBinding.getMoreCoin)
            } else {
                mBinding.getMoreCoin.isGone = true
            }
        }

        CoinSdk.getInstance().getCustomerService(AppSettings.customerServiceKey) {
            // An empty contact string leaves the qq view as it is in the layout.
            if (it.isNotEmpty()) {
                mBinding.qq.isVisible = true
                mBinding.qq.text = SpanUtils.with(mBinding.qq)
                    .append(getString(R.string.withdrawal_contact_service))
                    .append(it)
                    .setClickSpan(ContextCompat.getColor(App.instance, R.color.colorPrimary), true) { view ->
                        App.instance.getSystemService(Context.CLIPBOARD_SERVICE)
                            .run { this as? ClipboardManager }
                            ?.setPrimaryClip(ClipData.newPlainText(it, it))
                        // A click copies the contact string to the system clipboard, as both the
                        // clip label and its text, then shows a toast.
                        CommonUtils.showToast(R.string.customer_service_contact)
                    }.create()
            }
        }
        // This runs before any tier is selected, so both buttons start disabled.
        updateWithdrawalBtn()
        initWithdrawalChannel()
    }

    /**
     * The account is shown only when both account and name are non-blank. Otherwise the label is
     * set to the input_ali_pay_account prompt. The withdrawal checks compare the label with that
     * prompt to decide that no account is set.
     */
    private fun updateAlipay(account: String? = null, name: String? = null) {
        mBinding.run {
            if (account.isNullOrBlank() || name.isNullOrBlank()) {
                aliPayAccount.text = getString(R.string.input_ali_pay_account)
                aliPayBtn.text = getString(R.string.fill_in_with_space)
                aliPayBtn.setOnClickListener { showInputAliPayDialog() }
            } else {
                aliPayAccount.text = account
                aliPayBtn.text = getString(R.string.modify_with_space)
                // The modify path prefills the dialog with the stored account and name.
                aliPayBtn.setOnClickListener { showInputAliPayDialog(account ?: "", name ?: "") }
            }
        }

    }

    private fun initWithdrawalChannel() {
        mBinding.run {
            // Both bound: both rows are shown with WeChat preselected. Only Alipay bound: only the
            // Alipay row is shown. Any other state, including no binding, shows only WeChat.
            val bindState = AppSettings.bindState()
            when {
                bindState.isWechatBound() && bindState.isAliPayBound() -> {
                    wechatLayout.isVisible = true
                    aliPayLayout.isVisible = true
                    wechatChooseBtn.isChecked = true
                }
                bindState.isAliPayBound() -> {
                    aliPayLayout.isVisible = true
                    wechatLayout.isVisible = false
                    aliPayChooseBtn.isChecked = true
                }
                else -> {
                    wechatLayout.isVisible = true
                    aliPayLayout.isVisible = false
                    wechatChooseBtn.isChecked = true
                }
            }
        }
    }

    private fun onWithdrawalRedClick(item: WithdrawalItem) {
        // Each listed amount sends its own event; any other amount sends nothing, and the checks
        // below still run.
        when (item.amount) {
            30L -> Analytics.onEvent("red_03_now_withdraw")
            50L -> Analytics.onEvent("red_05_now_withdraw")
            5000L -> Analytics.onEvent("red_50_now_withdraw")
            10000L -> Analytics.onEvent("red_100_now_withdraw")
            20000L -> Analytics.onEvent("red_200_now_withdraw")
            50000L -> Analytics.onEvent("red_500_now_withdraw")
        }

        // item.amount is in cents, so the red balance is converted with coinToCent before the
        // comparison.
        if (CommonUtils.coinToCent(UserManager.redValue) < item.amount) {
            showFail(getString(R.string.money_not_enough))
            return
        }
        // Blocks Alipay withdrawals while the account label still shows the input prompt, and
        // offers the input dialog instead.
        if (mBinding.aliPayChooseBtn.isChecked && mBinding.aliPayAccount.text == getString(R.string.input_ali_pay_account)) {
            showNoAliPayAccountDialog()
            return
        }

        // When the tier isn't ready, the failure dialog reuses the condition text already shown on
        // screen.
        if (!item.isReady()) {
            showFail(mBinding.redBagConditionDesc.text.toString().trim())
            return
        }

        AdManager.showRewardVideo(requireActivity(), object : RewardVideoListener() {
            override fun onRewardCancel() {
                super.onRewardCancel()
                // The withdrawal is submitted only from onRewardCancel. A failed ad load just
                // shows a toast and submits nothing. The red flow passes isFinished() as
                // isCoinWithdrawal, while the coin flow always passes true.
                onRealWithdrawal(item, item.isFinished())
            }

            override fun onAdLoadFailed(msg: String) {
                super.onAdLoadFailed(msg)
                CommonUtils.showToast(R.string.load_ad_error_pls_retry)
            }
        })
    }

    private fun onWithdrawalCoinClick(item: WithdrawalItem) {
        when (item.amount) {
            30L -> Analytics.onEvent("gold_03_now_withdraw")
            50L -> Analytics.onEvent("gold_05_now_withdraw")
            100L -> Analytics.onEvent("gold_1_now_withdraw")
            500L -> Analytics.onEvent("gold_5_now_withdraw")
            1000L -> Analytics.onEvent("gold_10_now_withdraw")
            5000L -> Analytics.onEvent("gold_50_now_withdraw")
        }

        if (CommonUtils.coinToCent(UserManager.coinValue) < item.amount) {
            // When the balance is short, a completed task gives a plain failure. Otherwise a tip
            // offers a reward video for more coins, showing the tier amount converted from cents
            // to yuan.
            if (TaskManager.isTaskCompleted()) {
                showFail(getString(R.string.gold_not_enough))
            } else {
                TipDialog(requireActivity())
                    .setContent(getString(R.string.coin_value_not_enough, CommonUtils.centToYuan(item.amount).toString()), 3)
                    .setButton(getString(R.string.watch_ad_to_get_gold), R.drawable.ic_watch) {
                        // The tip dialog is dismissed from afterRequest, which runs inside
                        // GetMoreCoinRewardListener.
                        onGetMoreCoinClick { it.dismiss() }
                    }.show()
            }
            return
        }
        // 仍有库存的较低档位需要先提现
        run {
            // Uses list order, not sorted order. Example: tiers 30 with stock 0, 50 with stock 1
            // and 100 with stock 1, clicking 100 finds 50 as the first in stock. Since 100 > 50,
            // it selects index 1 and stops with a toast.
            UserManager.coinList.value
                ?.find { it.stock > 0 }
                ?.let { first ->
                    if (item.amount > first.amount) {
                        (UserManager.coinList.value ?: emptyList()).indexOf(first).let {
                            mCoinAdapter.select(it)
                        }
                        CommonUtils.showToast(R.string.withdrawal_in_order)
                        return
                    }
                }
        }
        // The clicked tier must still have stock after the order check.
        if (item.stock <= 0) {
            CommonUtils.showToast(R.string.withdrawal_no_left_time)
            return
        }
        if (mBinding.aliPayChooseBtn.isChecked && mBinding.aliPayAccount.text == getString(R.string.input_ali_pay_account)) {
            showNoAliPayAccountDialog()
            return
        }

        // code 为空时先重新拉取一次列表，拿到新数据后再提现
        if (mIsCodeEmptyRetry == null && item.code.isNullOrEmpty()) {
            Log.e("tx", "code is empty, retry once")
            mIsCodeEmptyRetry = true
            (activity as? BaseActivity)?.showLoading()
            UserManager.loadItems()
            return
        } else {
            mIsCodeEmptyRetry = null
        }
        Log.e("tx", "try tx")

        AdManager.showRewardVideo(requireActivity(), object : RewardVideoListener() {
            override fun onRewardCancel() {
                super.onRewardCancel()
                onRealWithdrawal(item, true)
            }

            override fun onAdLoadFailed(msg: String) {
                super.onAdLoadFailed(msg)
                CommonUtils.showToast(R.string.failed_to_load_ad)
            }

            // Colors only the last two characters of the formatted string, then shows it as a
            // centered toast.
            override fun showRewardTip() {
                val spannableString = SpannableString(getString(R.string.watch_ad_to_withdrawal_format))
                spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorPrimary)),
                    spannableString.length - 2, spannableString.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                showToastWithGravity(spannableString, Gravity.CENTER)
            }
        })
    }

    /**
     * Posts the tier code and channel to the app's own API. A missing error code becomes 0, so
     * failures always carry a CoinException.
     */
    suspend fun doRedWithdrawal(code: String, type: Int): Result<Boolean> {
        val result = api().submit(mapOf("code" to code, "channel" to type).toRequestBody()).await()
        return if (result?.isSuccess() == true) {
            Result.success(true)
        } else {
            Result.failure(CoinException(result?.error?.code ?: 0, result?.error?.message))
        }
    }

    /**
     * Turns CoinSdk's callback into a suspend call. Both callbacks resume with a Result, so
     * callers check isSuccess instead of catching exceptions.
     */
    private suspend fun doAllCoinWithdrawal(gold: Long?, type: Int) = suspendCancellableCoroutine<Result<WithdrawalResult>> { c ->
        CoinSdk.getInstance().applyWithdrawal(gold, type, object : DataCallback<WithdrawalResult> {
            override fun onSaveSucceeded(result: WithdrawalResult) {
                c.resume(Result.success(result))
            }

            override fun onError(error: AdError) {
                c.resume(Result.failure(CoinException(error.code, error.message)))
            }
        })
    }

    /**
     * Same bridge as doAllCoinWithdrawal. Any success callback yields true, whatever Boolean the
     * SDK passes.
     */
    suspend fun doCoinWithdrawal(code: String, type: Int) = suspendCancellableCoroutine<Result<Boolean>> { c ->
        CoinSdk.getInstance().submitWithdrawal(code, type, object : DataCallback<Boolean> {
            override fun onSaveSucceeded(result: Boolean?) {
                c.resume(Result.success(true))
            }

            override fun onError(error: AdError) {
                c.resume(Result.failure(CoinException(error.code, error.message)))
            }
        })
    }

    private fun onAllWithdrawalClick() {
        // goldThreshold is in cents and is converted to coins for the balance comparison. The
        // failure message shows it in yuan.
        if (UserManager.coinValue < CommonUtils.centToCoin(UserManager.goldThreshold)) {
            showFail(getString(R.string.gold_not_enough_with_amount, CommonUtils.centToYuan(UserManager.goldThreshold)))
            return
        }
        AdManager.showRewardVideo(requireActivity(), object : RewardVideoListener() {
            override fun onRewardCancel() {
                super.onRewardCancel()
                onAllRealWithdrawal()
            }

            override fun onAdLoadFailed(msg: String) {
                super.onAdLoadFailed(msg)
                CommonUtils.showToast(R.string.failed_to_load_ad)
            }

            override fun showRewardTip() {
                val spannableString = SpannableString(getString(R.string.watch_ad_to_withdrawal_format))
                spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorPrimary)),
                    spannableString.length - 2, spannableString.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                showToastWithGravity(spannableString, Gravity.CENTER)
            }
        })
    }

    private fun onAllRealWithdrawal() {
        // Returns silently when the host isn't a BaseActivity, since the loading dialog and the
        // error dialogs both need it.
        val activity = activity as? BaseActivity ?: return
        activity.showLoading()
        // lifecycleScope cancels this coroutine when the fragment is destroyed, and the SDK
        // callback then resumes a cancelled continuation.
        lifecycleScope.launch {
            FunReportSdk.b().k("tx_start", CommonUtils.coinToYuan(UserManager.coinValue).toDouble(), FunReportSdk.PaymentCurrency.CNY, null)

            // Channel code sent to the SDK: 1 when Alipay is checked, 0 for WeChat.
            val type = if (mBinding.aliPayChooseBtn.isChecked) 1 else 0
            // A null amount asks the SDK to withdraw the whole balance rather than a tier.
            val result = doAllCoinWithdrawal(null, type)
            // Loading is hidden before either branch, so every dialog appears over a cleared
            // screen.
            activity.hideLoading()
            if (result.isSuccess) {
                // While a task is unfinished, WithdrawalSuccessDialog2 is shown with a confirm
                // handler. Otherwise WithdrawalSuccessDialog shows the current coin balance in
                // cents.
                if (!TaskManager.isTaskCompleted()) {
                    WithdrawalSuccessDialog2(requireActivity(), type, AllWithdrawalConfirmHandler(this@WithdrawalFragment)::onDialogConfirmed).show()
                } else {
                    WithdrawalSuccessDialog(requireActivity(), CommonUtils.coinToCent(UserManager.coinValue)).show()
                }
                UserManager.refresh()
                AppSettings.run {
                    // A counter stored in AppSettings counts successes. Only the first ten send
                    // tx_N, for example tx_10 on the tenth, while the eleventh sends nothing.
                    with(getInt("action_withdrawal_count") + 1) {
                        putInt("action_withdrawal_count", this)
                        if (this <= 10) {
                            EventTracker.report("tx_$this")
                        }
                    }
                    // The current coin value, in cents, is added to the stored total. The new
                    // total then drives the tx_y_ threshold events.
                    val new = totalWithdrawn + CommonUtils.coinToCent(UserManager.coinValue)
                    totalWithdrawn = new
                    reportAlreadyWithdrawalAmount(new)
                }
                FunReportSdk.b().k("tx_succ", CommonUtils.coinToYuan(UserManager.coinValue).toDouble(), FunReportSdk.PaymentCurrency.CNY, null)
                AdManager.showInterstitial(requireActivity())
            } else {
                val e = result.exceptionOrNull()
                // The error's errorMsg field serves as the lookup code. A non-CoinException gives
                // null, which falls to the unknown-error dialog.
                val code = (e as? CoinException)?.errorMsg
                when (code) {
                    "H4026", "H4027" -> showFail(getString(R.string.withdrawal_error_limit), getString(R.string.withdrawal_fail_tip2, getString(R.string.app_name)))
                    "H4028" -> showFail(getString(R.string.withdrawal_error_wx_limit), getString(R.string.withdrawal_fail_tip2, getString(R.string.app_name)))
                    else -> showFail(getString(R.string.unknown_error), getString(R.string.withdrawal_fail_tip))
                }

                // With a null code, Kotlin string templates produce event names ending in "null".
                Analytics.onEvent("withdraw_fail_${code}")
                EventTracker.report("txx_${code}")
                FunReportSdk.b().k("tx_fail", CommonUtils.coinToYuan(UserManager.coinValue).toDouble(), FunReportSdk.PaymentCurrency.CNY, null)
                AdManager.showInterstitial(activity)
            }
        }
    }

    fun onGetMoreCoinClick(afterRequest: (() -> Unit)? = null) {
        // Does nothing when there is no current task. afterRequest goes to
        // GetMoreCoinRewardListener together with that task.
        val curTask = TaskManager.currentTask.value ?: return
        // The extra true argument is passed to AdManager.showRewardVideo here, which the
        // withdrawal paths leave out.
        AdManager.showRewardVideo(requireActivity(), GetMoreCoinRewardListener(afterRequest, this@WithdrawalFragment, curTask), true)
    }

    private fun onRealWithdrawal(item: WithdrawalItem, isCoinWithdrawal: Boolean) {
        // Like onAllRealWithdrawal, this needs a BaseActivity host. Loading is shown before the
        // handler is launched in lifecycleScope.
        val activity = activity as? BaseActivity ?: return
        activity.showLoading()

        lifecycleScope.launch {
            RealWithdrawalHandler(item, this@WithdrawalFragment, isCoinWithdrawal, activity).run()
        }
    }

    /**
     * The sub text is added only when a tip is given. The button label defaults to
     * continue_get_reward, and onClick goes to FailDialogConfirmHandler.
     */
    fun showFail(msg: String, tip: String? = null, button: String? = null, onClick: (() -> Unit)? = null) {
        TipDialog(requireActivity())
            .setContent(msg)
            .also { dialog -> tip?.let { dialog.setSubContent(it) } }
            .setButton(button ?: getString(R.string.continue_get_reward), 0, FailDialogConfirmHandler(onClick)::onFailDialogConfirmed)
            .show()
    }

    fun updateWithdrawalBtn() {
        mBinding.run {
            // Enables each button only while its tier is selected.
            withdrawalRed.isEnabled = mWithdrawalRedItem != null
            withdrawalCoin.isEnabled = mWithdrawalCoinItem != null
        }
    }

    private fun showNoAliPayAccountDialog() {
        // Its only button opens the input dialog and closes this one.
        TipDialog2(requireActivity()).run {
            setContent(getString(R.string.plz_input_aliPay_account))
            setOneButton(getString(R.string.sure)) {
                showInputAliPayDialog()
                this.dismiss()
            }
            show()
        }
    }

    private fun showInputAliPayDialog(account: String = "", name: String = "") {
        // The true argument builds the editable input form; showConfirmAliPayDialog builds the
        // same dialog with false for confirmation.
        val dialog = InputAliPayAccountDialog(requireActivity(), true)
        dialog.setDialogTitle(getString(R.string.input_ali_pay_account_name))

        // Empty defaults leave the fields blank, so only real values are prefilled.
        if (account.isNotEmpty()) {
            dialog.setAccount(account)
        }
        if (name.isNotEmpty()) {
            dialog.setName(name)
        }

        dialog.setConfirmCallback {
            val account2 = dialog.getAccount()
            val name2 = dialog.getName()
            // Both fields must be non-empty; a failed check shows a toast and keeps the dialog
            // open.
            if (account2.isEmpty()) {
                CommonUtils.showToast(getString(R.string.plz_input_aliPay_account))
                return@setConfirmCallback
            }
            if (name2.isEmpty()) {
                CommonUtils.showToast(getString(R.string.plz_input_aliPay_name))
                return@setConfirmCallback
            }
            // Opens the confirm step before closing this dialog. Modify in the confirm step
            // reopens this dialog with both values filled in.
            showConfirmAliPayDialog(account2, name2)
            dialog.dismiss()
        }
        dialog.show()
    }

    private fun showConfirmAliPayDialog(account: String, name: String) {
        val dialog = InputAliPayAccountDialog(requireActivity(), false)
        dialog.setDialogTitle(getString(R.string.confirm_receipt_account))
        dialog.setAccount(account)
        dialog.setName(name)
        dialog.setModifyCallback {
            showInputAliPayDialog(account, name)
            dialog.dismiss()
        }
        // The confirm dialog gets ConfirmAliPayCallback with the account, the name and this
        // fragment.
        dialog.setConfirmCallback(ConfirmAliPayCallback(account, name, this))
        dialog.show()
    }

    /**
     * Every threshold at or below total is reported, so the same events are re-sent on each call.
     * Example: total = 120 reports the nine events from tx_y_30 through tx_y_120.
     */
    fun reportAlreadyWithdrawalAmount(total: Long) {
        // total is compared in the same unit as AppSettings.totalWithdrawn, which
        // onAllRealWithdrawal grows with coinToCent values. A zero or negative total reports
        // nothing.
        if (total >= 30) {
            EventTracker.report("tx_y_30")
        }
        if (total >= 50) {
            EventTracker.report("tx_y_50")
        }
        if (total >= 60) {
            EventTracker.report("tx_y_60")
        }
        if (total >= 70) {
            EventTracker.report("tx_y_70")
        }
        if (total >= 80) {
            EventTracker.report("tx_y_80")
        }
        if (total >= 90) {
            EventTracker.report("tx_y_90")
        }
        if (total >= 100) {
            EventTracker.report("tx_y_100")
        }
        if (total >= 110) {
            EventTracker.report("tx_y_110")
        }
        if (total >= 120) {
            EventTracker.report("tx_y_120")
        }
        if (total >= 130) {
            EventTracker.report("tx_y_130")
        }
        if (total >= 140) {
            EventTracker.report("tx_y_140")
        }
        if (total >= 150) {
            EventTracker.report("tx_y_150")
        }
        // Thresholds go up by 10 through 150, then 170, 190 and 200, then by 50 up to 400.
        if (total >= 170) {
            EventTracker.report("tx_y_170")
        }
        if (total >= 190) {
            EventTracker.report("tx_y_190")
        }
        if (total >= 200) {
            EventTracker.report("tx_y_200")
        }
        if (total >= 250) {
            EventTracker.report("tx_y_250")
        }
        if (total >= 300) {
            EventTracker.report("tx_y_300")
        }
        if (total >= 350) {
            EventTracker.report("tx_y_350")
        }
        if (total >= 400) {
            EventTracker.report("tx_y_400")
        }
        // From 400 the steps grow to 100 up to 1000, then 500 up to the last threshold at 2000.
        if (total >= 500) {
            EventTracker.report("tx_y_500")
        }
        if (total >= 600) {
            EventTracker.report("tx_y_600")
        }
        if (total >= 700) {
            EventTracker.report("tx_y_700")
        }
        if (total >= 800) {
            EventTracker.report("tx_y_800")
        }
        if (total >= 900) {
            EventTracker.report("tx_y_900")
        }
        if (total >= 1000) {
            EventTracker.report("tx_y_1000")
        }
        if (total >= 1500) {
            EventTracker.report("tx_y_1500")
        }
        if (total >= 2000) {
            EventTracker.report("tx_y_2000")
        }
    }
}
