/*
 * Shows a full-screen coin reward prompt with the coin count and a formatted yuan value, and logs
 * an analytics event on show, on confirm and on close. The confirm button dismisses the dialog
 * before it runs the caller's callback, while the close button only dismisses.
 */
package com.lorsalin.video.dialog

import analytics.Analytics
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.common.CommonUtils
import com.lorsalin.video.databinding.DialogCoinWithdrawalBinding

class CoinWithdrawalDialog(
    context: Context,
    coin: Long,
    clicked: () -> Unit
) : BaseDialog(context) {

    private val binding = DialogCoinWithdrawalBinding.inflate(LayoutInflater.from(context))

    init {

        setContentView(binding.root)

        // The raw coin count is shown with a plus sign, so 300 becomes +300, and the yuan line
        // passes that same count unchanged to formatCoin.
        binding.value.text = "+$coin"
        binding.yuan.text = "约${CommonUtils.formatCoin(coin)}元"

        binding.btn.setOnClickListener {
            Analytics.onEvent("gold_dialog_confirm")
            dismiss()
            clicked()
        }

        binding.close.setOnClickListener {
            Analytics.onEvent("gold_dialog_cancel")
            dismiss()
        }

        window?.apply {
            setBackgroundDrawable(ColorDrawable())
            setGravity(Gravity.CENTER)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

    }

    override fun show() {
        super.show()
        Analytics.onEvent("gold_dialog_show")
    }

}
