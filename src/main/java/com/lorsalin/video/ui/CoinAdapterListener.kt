package com.lorsalin.video.ui

import com.lorsalin.video.ui.adapter.AmountAdapter
import model.WithdrawalItem

/** A picked coin tier becomes the one the withdraw button sends. */
class CoinAdapterListener(private val fragment: WithdrawalFragment) : AmountAdapter.Listener {
    override fun onItemSelected(item: WithdrawalItem) {
        fragment.mWithdrawalCoinItem = item
        fragment.updateWithdrawalBtn()
    }
}
