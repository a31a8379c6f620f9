/*
 * Shows a new user's coin reward in a dialog that cannot be cancelled and closes only through its
 * button. Pressing the button posts a GotRedAndCoinEvent carrying an AppReward with the coin set,
 * logs an event and then dismisses. The show listener notifies DialogManager once the dialog
 * appears.
 */
package com.lorsalin.video.dialog

import analytics.Analytics
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorsalin.video.common.CommonUtils
import com.lorsalin.video.databinding.DialogNewUserBinding
import com.lorsalin.video.entity.AppReward
import com.lorsalin.video.flowbus.FlowBus
import com.lorsalin.video.flowbus.GotRedAndCoinEvent
import com.lorsalin.video.utils.DialogManager

/**
 * This class extends Dialog, not BaseDialog, so it sets its own window layout: full width and
 * wrapped height.
 */
class NewUserDialog(context: Context, coin: Long) : Dialog(context) {

    private val binding = DialogNewUserBinding.inflate(LayoutInflater.from(context))

    init {
        setContentView(binding.root)

        binding.value.text = CommonUtils.formatCoin(coin)
        binding.btn.setOnClickListener {
            FlowBus.post(GotRedAndCoinEvent, AppReward().apply { setCoin(coin) })
            Analytics.onEvent("new_user_dialog_confirm")
            dismiss()
        }

        setCancelable(false)
        setCanceledOnTouchOutside(false)

        window?.apply {
            setBackgroundDrawable(ColorDrawable())
            setGravity(Gravity.CENTER)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        setOnShowListener { DialogManager.getInstance().onDialogShown() }
    }

    override fun show() {
        super.show()
        Analytics.onEvent("new_user_dialog_show")
    }
}
