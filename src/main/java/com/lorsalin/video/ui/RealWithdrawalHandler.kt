/*
 * Performs one withdrawal for a WithdrawalItem and reacts to the outcome. run() reports the start
 * amount and asks the fragment for a coin or red withdrawal with a channel flag. It then hides the
 * loading indicator and refreshes user data before branching on the result. Success shows one of
 * two dialogs and updates a persisted withdrawal counter and running total. Failure maps the error
 * text to a failure message and reports it. Both paths end by requesting an interstitial.
 */
package com.lorsalin.video.ui

import com.`fun`.report.sdk.FunReportSdk
import com.lorsalin.video.base.AppSettings
import com.lorsalin.video.base.BaseActivity
import com.lorsalin.video.common.AdManager
import com.lorsalin.video.common.centToYuan
import com.lorsalin.video.dialog.WithdrawalSuccessDialog
import com.lorsalin.video.dialog.WithdrawalSuccessDialog2
import com.lorsalin.video.net.CoinException
import com.lorsalin.video.net.EventTracker
import com.lorsalin.video.ui.viewmodel.TaskManager
import com.lorsalin.video.ui.viewmodel.UserManager
import com.ybkk.look.yuan.R
import model.WithdrawalItem
import analytics.Analytics

class RealWithdrawalHandler(
    private val withdrawalItem: WithdrawalItem,
    private val fragment: WithdrawalFragment,
    private val isCoinWithdrawal: Boolean,
    private val activity: BaseActivity
) {
    suspend fun run() {
        FunReportSdk.b().k("tx_start", withdrawalItem.amount.centToYuan.toDouble(), FunReportSdk.PaymentCurrency.CNY, null)
        // The flag is 1 when the aliPay option is checked and 0 otherwise; the same value goes to
        // the request and to WithdrawalSuccessDialog2.
        val withdrawalType = if (fragment.mBinding.aliPayChooseBtn.isChecked) 1 else 0
        val result = if (isCoinWithdrawal) {
            fragment.doCoinWithdrawal(withdrawalItem.code, withdrawalType)
        } else {
            fragment.doRedWithdrawal(withdrawalItem.code, withdrawalType)
        }
        // These calls run before the success check, so both branches get the loading view hidden
        // and the user data refreshed.
        activity.hideLoading()
        UserManager.refresh()
        if (result.isSuccess) {
            // Cash items, while TaskManager.isTaskCompleted() is false, get the dialog whose
            // confirm leads into the get-more-coin flow; all other items get the plain dialog
            // showing the amount.
            if (withdrawalItem.isCash && !TaskManager.isTaskCompleted()) {
                WithdrawalSuccessDialog2(
                    fragment.requireActivity(),
                    withdrawalType,
                    RealWithdrawalConfirmHandler(fragment)::onDialogConfirmed
                ).show()
            } else {
                // withdrawal successful
                WithdrawalSuccessDialog(
                    fragment.requireActivity(), withdrawalItem.amount
                ).show()
            }

            UserManager.loadItems()
            // The counter is read, incremented and written back. For example, a stored 3 becomes 4
            // and reports tx_4; past 10 it keeps counting but stops reporting.
            val withdrawalCount =
                AppSettings.getInt("action_withdrawal_count") + 1
            AppSettings.putInt(
                "action_withdrawal_count",
                withdrawalCount
            )
            if (withdrawalCount <= 10) {
                EventTracker.report("tx_$withdrawalCount")
            }
            // totalWithdrawn accumulates in the item's amount units, and the new total is passed
            // to the fragment.
            val alreadyWithdrawalFee =
                AppSettings.totalWithdrawn + withdrawalItem.amount
            AppSettings.totalWithdrawn = alreadyWithdrawalFee

            fragment.reportAlreadyWithdrawalAmount(alreadyWithdrawalFee)
            // ********** [Event] WithdrawSuccess
            FunReportSdk.b().k("tx_succ", withdrawalItem.amount.centToYuan.toDouble(), FunReportSdk.PaymentCurrency.CNY, null)
            AdManager.showInterstitial(fragment.requireActivity())
        } else {
            // The errorMsg of a CoinException serves as the error code. Any other exception gives
            // null, which falls to the else branch and appears as "null" in the event names below.
            val errorCode =
                (result.exceptionOrNull() as? CoinException)?.errorMsg
            when (errorCode) {
                "H4026", "H4027" -> {
                    fragment.showFail(
                        fragment.getString(R.string.withdrawal_error_limit),
                        fragment.getString(
                            R.string.withdrawal_fail_tip2,
                            fragment.getString(com.qq.e.R.string.app_name)
                        )
                    )
                }
                "H4028" -> {
                    fragment.showFail(
                        fragment.getString(R.string.withdrawal_error_wx_limit),
                        fragment.getString(
                            R.string.withdrawal_fail_tip2,
                            fragment.getString(com.qq.e.R.string.app_name)
                        )
                    )
                }
                else -> {
                    fragment.showFail(
                        fragment.getString(R.string.unknown_error),
                        fragment.getString(R.string.withdrawal_fail_tip)
                    )
                }
            }
            if (withdrawalItem.isCash) {
                Analytics.onEvent("withdraw_fail_$errorCode")
            }
            EventTracker.report("txx_$errorCode")
            FunReportSdk.b().k("tx_fail", withdrawalItem.amount.centToYuan.toDouble(), FunReportSdk.PaymentCurrency.CNY, null)
            AdManager.showInterstitial(activity)
        }
    }
}
