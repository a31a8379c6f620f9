package com.lorsalin.video.ui

import com.lorsalin.video.ui.adapter.AmountAdapter
import model.WithdrawalItem

/** A picked red-bag tier fills the condition area (see [RedBagUpdater]). */
class RedBagAdapterListener(private val fragment: WithdrawalFragment) : AmountAdapter.Listener {
    override fun onItemSelected(item: WithdrawalItem) = RedBagUpdater(fragment).updateRedBagView(item)
}
