/*
 * Congratulates the user on a sign-in streak, showing the reward and a tip text in which the day
 * count is coloured. The main button dismisses the dialog and posts a SwitchTabEvent, while the
 * close button only dismisses. Some milestone counts log a matching analytics event when the
 * dialog is built, and the show listener notifies DialogManager.
 */
package com.lorsalin.video.dialog

import analytics.Analytics
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.databinding.DialogSignSuccessBinding
import com.lorsalin.video.flowbus.FlowBus
import com.lorsalin.video.flowbus.SwitchTabEvent
import com.lorsalin.video.utils.DialogManager
import com.ybkk.look.yuan.R

class SignSuccessDialog(context: Context, count: Int, reward: String) : BaseDialog(context) {

    init {
        val binding = DialogSignSuccessBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)

        binding.close.setOnClickListener { dismiss() }
        binding.btn.setOnClickListener {
            dismiss()
            FlowBus.post(SwitchTabEvent)
        }

        val text = context.getString(R.string.sign_success_tip, count)
        val span = SpannableString(text)

        // The span assumes that the count starts at character 4 of the formatted tip, and it
        // covers as many characters as the count has digits; for a count of 12 it colours
        // characters 4 and 5, since the end of 6 is exclusive.
        val padding = 4
        val color = ContextCompat.getColor(context,R.color.reward_value)
        span.setSpan(
            ForegroundColorSpan(color), padding , padding + count.toString().length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        binding.content.text = span
        binding.value.text = "+$reward"

        // Only the listed counts log an event, and they log it when the dialog is built, even if
        // it is never shown; any other count logs nothing.
        when(count){
            1 -> Analytics.onEvent("sign_d_1")
            3 -> Analytics.onEvent("sign_d_3")
            7 -> Analytics.onEvent("sign_d_7")
            12 -> Analytics.onEvent("sign_d_12")
            20 -> Analytics.onEvent("sign_d_20")
            30 -> Analytics.onEvent("sign_d_30")
            50 -> Analytics.onEvent("sign_d_50")
            80 -> Analytics.onEvent("sign_d_80")
            100 -> Analytics.onEvent("sign_d_100")
            150 -> Analytics.onEvent("sign_d_150")
        }

        window?.apply {
            setBackgroundDrawable(ColorDrawable())
            setGravity(Gravity.CENTER)
            setLayout(dialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        setOnShowListener {
            DialogManager.getInstance().onDialogShown()
        }
    }

}
