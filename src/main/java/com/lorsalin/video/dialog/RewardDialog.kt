/*
 * Shows a full-screen, non-cancelable dialog that offers a red-bag value and a coin value, and
 * turns a main-button tap into a rewarded video followed by server claims. When the video's reward
 * ends, a red claim and a coin claim run at the same time in the dialog's scope. Their results
 * update UserManager balances, can post GotRedAndCoinEvent on FlowBus, and reach the constructor
 * callback as a Result. A secondary link claims only a red amount, which setShowOnlyRed fetches
 * first. The chained setters change state that the click handlers read later, so call them before
 * the dialog is shown.
 */
package com.lorsalin.video.dialog

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.lorsalin.video.App
import com.lorsalin.video.base.AppSettings
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.common.AdManager
import com.lorsalin.video.common.CommonUtils
import com.lorsalin.video.common.NativeAdManager
import com.lorsalin.video.common.RewardVideoListener
import com.lorsalin.video.common.requestCoinReward
import com.lorsalin.video.common.requestRedReward
import com.lorsalin.video.databinding.DialogRewardBinding
import com.lorsalin.video.entity.AppReward
import com.lorsalin.video.entity.MaxAppReward
import com.lorsalin.video.flowbus.FlowBus
import com.lorsalin.video.flowbus.GotRedAndCoinEvent
import com.lorsalin.video.net.EventTracker
import com.lorsalin.video.net.api
import com.lorsalin.video.net.awaitData
import com.lorsalin.video.net.toRequestBody
import com.lorsalin.video.ui.viewmodel.UserManager
import com.lorsalin.video.utils.DialogManager
import com.lorsalin.video.view.AdCardView
import com.ybkk.look.yuan.R
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import analytics.Analytics

/**
 * The callback gets a success AppReward, or a failure IOException whose message is "no_ad",
 * "no_reward" or "close", or has no message when the only-red claim fails.
 */
class RewardDialog(context: Context,
                   private val taskCode: String,
                   private val redValue: Long,
                   private val coinValue: Long,
                   private val callback: ((result: Result<AppReward>) -> Unit)? = null) :
        BaseDialog(context) {
    private val binding = DialogRewardBinding.inflate(LayoutInflater.from(context))
    /**
     * This is the amount sent by the only-red claim. It stays 0 until the setShowOnlyRed query
     * finishes, so a tap before then sends an amount of 0.
     */
    private var onlyRedAmount = 0L
    /**
     * When true, the red half of the main claim posts claimReward directly instead of calling
     * requestRedReward.
     */
    private var simpleMode = false
    private var onAdShown: (() -> Unit)? = null
    private var round = 0
    /**
     * This is put into the analytics event name for a foreground DVT0001 tap, e.g. setParam(2)
     * gives "po_reward_now_click_2", and an unset value gives "po_reward_now_click_null".
     */
    private var extra: Any? = null
    private var sendEvent = true
    /**
     * When set, it replaces the whole main-button flow: no analytics, no ad and no callback run,
     * and the handler gets this dialog.
     */
    private var clickHandler: ((RewardDialog) -> Unit)? = null

    init {
        setContentView(binding.root)
        binding.redBagValue.text = "+$redValue"
        binding.coinValue.text = "+$coinValue"
        binding.redGroup.visibility = if (redValue > 0L) View.VISIBLE else View.GONE
        // With coins disabled, the coin group and the only-red link are hidden whatever coinValue
        // is, and the button asks only for the red reward.
        if (AppSettings.isCoinEnabled()) {
            binding.coinGroup.visibility = if (coinValue > 0L) View.VISIBLE else View.GONE
            binding.mainBtn.setText(R.string.receive_both)
            binding.coinTip.visibility = View.VISIBLE
        } else {
            binding.coinGroup.visibility = View.GONE
            binding.mainBtn.setText(R.string.receive_reward_now)
            binding.coinTip.visibility = View.GONE
            binding.onlyRedBag.visibility = View.GONE
        }
        // onlyRedAmount is still 0 here. setShowOnlyRed fills in the real value once its query
        // returns.
        binding.onlyRedBag.text = context.getString(R.string.only_get_red_bag, onlyRedAmount)
        binding.onlyRedBag.paintFlags = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        // The spans color characters 0–1 and 6–7, because the end index is exclusive. A localized
        // tip shorter than 8 characters makes setSpan throw.
        val coinTip = SpannableString(context.getString(R.string.dialog_coin_tip))
        coinTip.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.reward_value)),
            0,2,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        coinTip.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.reward_value)),
            6,8,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        binding.coinTip.text = coinTip
        CommonUtils.setupLayer(binding.btnLayer)
        binding.mainBtn.setOnClickListener { v ->
            if (CommonUtils.isFastClick(v)) return@setOnClickListener

            clickHandler?.let {
                it.invoke(this)
                return@setOnClickListener
            }

            when (taskCode) {
                "DVR0001" -> Analytics.onEvent("circle_red_dialog_click_all")

                "DVQ0001" -> Analytics.onEvent("qa_reward_dialog_click_all")

                "DVT0001" -> if (App.instance.isBackground()) {
                    Analytics.onEvent("get_reward_dialog_click_out")
                } else {
                    Analytics.onEvent("po_reward_now_click_$extra")
                }

                "VC0002" -> {
                    Analytics.onEvent("circle_red_dialog_click_all")
                }

                else -> Analytics.onEvent("get_reward_dialog_all")
            }

            // showRewardVideo needs a FragmentActivity. Otherwise the tap does nothing: no
            // callback runs and the dialog stays open.
            if (context !is FragmentActivity) return@setOnClickListener

            AdManager.showRewardVideo(context, object : RewardVideoListener() {
                // The failure is reported before dismiss and the toast, so the caller sees "no_ad"
                // even if the dialog is already closing.
                override fun onAdFailed(placementId: String) {
                    super.onAdFailed(placementId)
                    callback?.invoke(Result.failure(IOException("no_ad")))
                    dismiss()
                    CommonUtils.showToast(R.string.failed_to_load_ad)
                }

                override fun onRewardEnd() {
                    super.onRewardEnd()
                    // onAdShown runs as soon as the reward ends, before either claim has answered.
                    onAdShown?.invoke()
                    scope.launch {
                        // Red bag and coin rewards are requested in parallel
                        val amount = async {
                            // Simple mode sends redValue as baseAmount together with the ad id and
                            // tid from rewardInfo. A null response counts as 0 red.
                            if (simpleMode) {
                                val requestBody = mapOf<String, Any>(
                                    "taskCode" to taskCode,
                                    "rewardType" to 3,
                                    "adid" to rewardInfo.adid,
                                    "baseAmount" to redValue,
                                    "tid" to rewardInfo.tid,
                                    "round" to round,
                                ).toRequestBody()
                                val data = api().claimReward(requestBody).awaitData()
                                data?.red ?: 0L
                            } else {
                                requestRedReward(redValue)
                            }
                        }
                        val coinRes = async {
                            // rewardInfo is changed in place right before the coin request, so
                            // that request carries this dialog's taskCode, round and redValue.
                            rewardInfo.taskCode = taskCode
                            rewardInfo.rewardType = 4
                            rewardInfo.baseAmount = redValue
                            rewardInfo.round = round
                            requestCoinReward(rewardInfo, context)
                        }
                        val coin = coinRes.await()?.coin ?: 0L
                        val finalAmount = amount.await()
                        // The claim counts as a success if the coin response exists or red is
                        // above 0. For example, red 0 with a coin response of 5 gives AppReward(0,
                        // 5). The trackers record only the coin value.
                        if (coinRes.await() != null || finalAmount > 0) {
                            EventTracker.trackReward(coin)
                            EventTracker.trackIncome(coin)
                            EventTracker.trackAmount(coin)
                            UserManager.addRed(finalAmount)
                            UserManager.addCoin(coin)
                            if (sendEvent) {
                                FlowBus.post(GotRedAndCoinEvent, AppReward(finalAmount, coin))
                            }
                            when (taskCode) {
                                "DVR0001" -> Analytics.onEvent("circle_red_all_get_success")

                                "DVQ0001" -> Analytics.onEvent("qa_reward_receive_succ")

                                "VC0002" -> {
                                    Analytics.onEvent("circle_red_all_get_success")
                                }
                            }

                            callback?.invoke(Result.success(AppReward(finalAmount, coin)))
                        } else {
                            callback?.invoke(Result.failure(IOException("no_reward")))
                            CommonUtils.showToast(R.string.failed_to_receive)
                        }
                    }
                    // The dialog closes right after launching the claims and does not wait for
                    // them. The outcome reaches the caller only through the callback and the
                    // toast.
                    dismiss()
                }
            })
        }
        binding.close.setOnClickListener {
            if (taskCode == "DVT0001") {
                if (App.instance.isBackground()) {
                    Analytics.onEvent("get_reward_dialog_close_out")
                } else {
                    Analytics.onEvent("po_reward_close_click")
                }
            }

            // Closing is reported as a failure, so callers can tell it apart from a claim only by
            // the "close" message.
            callback?.invoke(Result.failure(IOException("close")))
            dismiss()
        }
        binding.onlyRedBag.setOnClickListener { v ->
            if (CommonUtils.isFastClick(v)) return@setOnClickListener
            // The link is disabled to block a second claim. It is never re-enabled, because both
            // outcomes below dismiss the dialog.
            binding.onlyRedBag.isEnabled = false
            scope.launch {
                // The only-red claim always uses task code VC0001, with onlyRedAmount as the
                // amount instead of redValue.
                val requestBody = mapOf<String, Any>(
                    "taskCode" to "VC0001",
                    "rewardType" to 3,
                    "amount" to onlyRedAmount,
                    "round" to round,
                ).toRequestBody()
                val data = api().claimReward(requestBody).awaitData()
                val finalAmount = data?.red ?: 0L
                if (finalAmount > 0) {
                    UserManager.addRed(finalAmount)
                    if (sendEvent) {
                        FlowBus.post(GotRedAndCoinEvent, AppReward(finalAmount, 0))
                    }
                    callback?.invoke(Result.success(AppReward(finalAmount, 0)))
                } else {
                    callback?.invoke(Result.failure(IOException()))
                    CommonUtils.showToast(R.string.failed_to_receive)
                }
                dismiss()
            }
        }
        // Back presses and outside touches are ignored, so the dialog ends only through the close
        // button or a claim path.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        window?.let {
            // A ColorDrawable with no color is transparent and replaces the default dialog frame.
            // MATCH_PARENT then lets the layout fill the screen.
            it.setBackgroundDrawable(ColorDrawable())
            it.setGravity(Gravity.CENTER)
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        setOnShowListener {
            // Showing this dialog closes every dialog DialogManager tracks.
            DialogManager.instance.dismissAll()
        }
        val sid = context.getString(R.string.native_sid)
        val loader = NativeAdManager.getLoader(sid)
        // The native ad starts loading at construction, not at show. The card becomes visible only
        // when an ad arrives, and its own close button removes it again.
        loader.load(context) { ad ->
            binding.cardView.visibility = View.VISIBLE
            val cardView = AdCardView(context)
            cardView.findViewById<View>(R.id.ad_close).setOnClickListener {
                binding.cardView.removeAllViews()
                binding.cardView.visibility = View.GONE
            }
            // Old views are removed first, so a second load callback replaces the card instead of
            // stacking another one.
            binding.cardView.removeAllViews()
            binding.cardView.addView(cardView.bindAd(ad, sid, null))
        }
    }

    fun setSimpleMode(simpleMode: Boolean): RewardDialog {
        this.simpleMode = simpleMode
        return this
    }

    /**
     * Passing null hides the description line entirely.
     */
    fun setDescription(@StringRes resId: Int?): RewardDialog {
        if (resId != null) {
            binding.desc.setText(resId)
            binding.desc.visibility = View.VISIBLE
        } else {
            binding.desc.visibility = View.GONE
        }
        return this
    }

    fun setTitleRes(id: Int): RewardDialog {
        binding.title.setText(id)
        return this
    }

    fun setCallback(handler: ((rewardDialog: RewardDialog) -> Unit)?): RewardDialog {
        this.clickHandler = handler
        return this
    }

    fun setMainBtnText(id: Int): RewardDialog {
        binding.mainBtn.setText(id)
        return this
    }

    fun setOnAdShown(handler: (() -> Unit)?): RewardDialog {
        onAdShown = handler
        return this
    }

    fun setRound(round: Int): RewardDialog {
        this.round = round
        return this
    }

    fun setParam(param: Any): RewardDialog {
        this.extra = param
        return this
    }

    fun setCoinTipVisible(isVisible: Boolean): RewardDialog {
        binding.coinTip.visibility = if (isVisible) View.VISIBLE else View.GONE
        return this
    }

    /**
     * False hides the link at once. True leaves the current visibility until the query returns,
     * then shows the link even if coins are disabled.
     */
    fun setShowOnlyRed(showOnlyRed: Boolean): RewardDialog {
        if (showOnlyRed) {
            scope.launch {
                withContext(Dispatchers.IO) {
                    // Falls back to MaxAppReward.createDefault() when the query returns no data,
                    // so onlyRedAmount always gets some red value.
                    onlyRedAmount = (api().queryReward("VC0002",
                        AdManager.rewardAd?.adId.orEmpty(),
                        AdManager.rewardAd?.tid?.toInt()?.toString().orEmpty())
                        .awaitData() ?: MaxAppReward.createDefault()).red
                }

                // This runs after withContext returns, so the view is updated back on the scope's
                // dispatcher.
                binding.onlyRedBag.visibility = View.VISIBLE
                binding.onlyRedBag.text = context.getString(R.string.only_get_red_bag, onlyRedAmount)
            }
        } else {
            binding.onlyRedBag.visibility = View.GONE
        }
        return this
    }

    /**
     * 设置是否发送 GotRedAndCoinEvent
     */
    fun setSendEvent(sendEvent: Boolean): RewardDialog {
        this.sendEvent = sendEvent
        return this
    }

    /**
     * The show events branch on taskCode the same way the main-button click events do, including
     * the background check for DVT0001.
     */
    override fun show() {
        super.show()
        when (taskCode) {
            "DVR0001" -> Analytics.onEvent("circle_red_dialog_show")

            "DVQ0001" -> Analytics.onEvent("qa_reward_dialog_show")

            "DVT0001" -> if (App.instance.isBackground()) {
                Analytics.onEvent("get_reward_dialog_show_out")
            } else {
                Analytics.onEvent("po_reward_dialog_show")
            }

            "VC0002" -> {
                Analytics.onEvent("circle_red_dialog_show")
            }

            else -> Analytics.onEvent("get_reward_dialog_show")
        }
    }
}
