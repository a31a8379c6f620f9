/*
 * Shows a login prompt that goes ahead only once the agreement checkbox is ticked, with the
 * agreement and policy links drawn as clickable spans in the tip text. A login click runs
 * UserManager.login in the host activity's lifecycle scope. On success the dialog closes, the
 * callback gets true, an InviteCodeDialog may follow, and the user is refreshed. A submitted
 * invite code is sent to the bind endpoint and the result is shown as a toast. The host context
 * must be a FragmentActivity for login and a BaseActivity for binding, since both are cast.
 */
package com.lorsalin.video.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.lorsalin.video.AppConfig
import com.lorsalin.video.base.AppSettings
import com.lorsalin.video.base.BaseActivity
import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.common.CommonUtils
import com.lorsalin.video.databinding.DialogLoginBinding
import com.lorsalin.video.net.api
import com.lorsalin.video.net.await
import com.lorsalin.video.net.toRequestBody
import com.lorsalin.video.ui.viewmodel.UserManager
import com.ybkk.look.yuan.R
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import analytics.Analytics

class LoginDialog(context: Context) : BaseDialog(context) {

    private val binding = DialogLoginBinding.inflate(LayoutInflater.from(context))
    // 推广渠道默认不勾选协议
    private val isPromotion = { TextUtils.equals("oppo", "promotion") }()

    /**
     * Receives true after a successful login; this class never invokes it with false.
     */
    var callback: ((Boolean) -> Unit)? = null

    init {
        setContentView(binding.root)
        binding.checkbox.isChecked = !isPromotion
        binding.login.setOnClickListener { onLoginClick(context, it) }

        val sb = SpannableStringBuilder(context.getString(R.string.agree_and_login))
        // The two spans split the agree_and_login string at fixed character offsets, so changing
        // that string's wording means adjusting these ranges too.
        sb.setSpan(UserAgreementSpan(context, this), 0, 6, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        sb.setSpan(PrivacyPolicySpan(context, this), 7, sb.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        binding.agreeTip.text = sb
        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        binding.agreeTip.movementMethod = LinkMovementMethod.getInstance()

        window?.run {
            setBackgroundDrawable(ColorDrawable())
            setGravity(Gravity.CENTER)
            // The width is 80% of the screen, so a 1080px-wide display gives 864px.
            setLayout((0.8f * context.resources.displayMetrics.widthPixels).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun onLoginClick(context: Context, view: View) {
        Analytics.onEvent("login_click")
        if (!binding.checkbox.isChecked) {
            CommonUtils.showToast(context.getString(R.string.login_agree_first))
            return
        }

        UserManager.login((context as FragmentActivity).lifecycleScope) {
            // Success is acted on even when the dialog was closed while the login ran.
            if (it.isSuccess) {
                Analytics.onEvent("login_success")
                dismiss()
                callback?.invoke(true)
                // The invite dialog appears only when AppSettings reports a logged-in user and the
                // INVITE flag is on.
                if (AppSettings.isLoggedIn()) {
                    if (AppConfig.INVITE) {
                        InviteCodeDialog(context) {
                            bindInviteCode(context, it)
                        }.showWithReport("bind_code_dia_show_b")
                    }
                }

                AppSettings.refreshUser()

            } else {
                Analytics.onEvent("login_fail")
                CommonUtils.showToast(R.string.failed_to_login)
            }
        }
    }

    /**
     * 绑定邀请码
     */
    private fun bindInviteCode(context: Context, code: String) {
        (context as BaseActivity).lifecycleScope.launch {
            MainScope().launch {
                val result = api().bindInvite(mapOf("invitationCode" to code).toRequestBody()).await()
                // A null result counts as failure, since only isSuccess == true picks the success
                // toast.
                CommonUtils.showToast(if (result?.isSuccess == true) R.string.binding_success_tips else R.string.binding_fail_tips)
            }
        }
    }

    override fun show() {
        super.show()
        Analytics.onEvent("login_dialog_show")
    }
}
