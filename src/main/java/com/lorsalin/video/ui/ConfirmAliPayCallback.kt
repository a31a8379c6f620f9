package com.lorsalin.video.ui

import coin.sdk.CoinSdk
import com.lorsalin.video.base.BaseDialog

/** Confirm of the Alipay account dialog: saves account and name, the result goes to [AliPayConfirmCallback]. */
class ConfirmAliPayCallback(
    private val account: String,
    private val name: String,
    private val fragment: WithdrawalFragment,
) : (BaseDialog) -> Unit {
    override fun invoke(dialog: BaseDialog) {
        CoinSdk.getInstance().bindAliPay(account, name, AliPayConfirmCallback(fragment, dialog))
    }
}
