/*
 * Fills the red bag section of the withdrawal screen for a chosen WithdrawalItem. updateRedBagView
 * first stores the item on the fragment and refreshes the withdrawal button, then shows the
 * progress and one condition line. The condition is the first rule that matches, in a fixed order:
 * ad count, unmet sign days, too few coins, unmet login days, level, and otherwise the coin text
 * again.
 */
package com.lorsalin.video.ui

import android.view.View
import com.lorsalin.video.base.AppSettings
import com.lorsalin.video.common.centToYuan
import com.lorsalin.video.common.formatCoin
import com.lorsalin.video.common.formatPercent
import com.lorsalin.video.databinding.FragmentWithdrawalBinding
import com.lorsalin.video.ui.viewmodel.TaskManager
import com.lorsalin.video.ui.viewmodel.UserManager
import com.ybkk.look.yuan.R
import model.WithdrawalItem

class RedBagUpdater(private val fragment: WithdrawalFragment) {

    fun updateRedBagView(item: WithdrawalItem) {
        fragment.mWithdrawalRedItem = item
        fragment.updateWithdrawalBtn()
        val binding: FragmentWithdrawalBinding = fragment.mBinding
        binding.redBagCondition.visibility = View.VISIBLE
        val progress = item.progress
        binding.redBagProgress.progress = progress
        binding.redBagProgressValue.text = formatPercent(progress) + "%"
        val adRewardCount = AppSettings.getInt("action_reward_ad_count")
        when {
            // Any positive adCount wins, even when it is already met, and shows the required count
            // against the stored rewarded-ad count. For example, adCount 5 with 2 stored ads shows
            // 5 and 2.
            item.adCount > 0 -> {
                binding.redBagConditionDesc.text =
                    fragment.getString(R.string.condition_red_bag_with_ad, item.adCount, adRewardCount)
            }
            // Only an unmet sign requirement shows here; a met one falls through to the coin
            // check.
            item.signDays > 0 && TaskManager.getSignCount() < item.signDays -> {
                binding.redBagConditionDesc.text =
                    fragment.getString(
                        R.string.condition_red_bag_with_sign,
                        item.signDays, TaskManager.getSignCount()
                    )
            }
            UserManager.coinValue < item.requiredCoin -> {
                binding.redBagConditionDesc.text =
                    fragment.getString(
                        R.string.condition_red_bag,
                        item.amount.centToYuan, formatCoin(
                            UserManager.coinValue
                        )
                    )
            }
            // The login and level rules are reached only when the coins already suffice.
            item.loginDays > 0 && item.loginCount < item.loginDays -> {
                binding.redBagConditionDesc.text =
                    fragment.getString(
                        R.string.condition_red_bag_with_login,
                        item.loginDays, item.loginCount
                    )
            }
            // Like adCount, any positive levelRequire shows whether or not the level has been
            // reached.
            item.levelRequire > 0 -> {
                binding.redBagConditionDesc.text =
                    fragment.getString(R.string.condition_red_bag_with_level, item.levelRequire, item.level)
            }
            else -> {
                binding.redBagConditionDesc.text =
                    fragment.getString(
                        R.string.condition_red_bag,
                        item.amount.centToYuan, formatCoin(
                            UserManager.coinValue
                        )
                    )
            }
        }
    }
}
