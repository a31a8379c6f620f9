/*
 * Reacts to the result of a save request made from the withdrawal screen. On success it shows a
 * toast, refreshes user data and closes the dialog; on an error it only shows a toast and leaves
 * the dialog open.
 */
package com.lorsalin.video.ui

import com.lorsalin.video.base.BaseDialog
import com.lorsalin.video.common.showToast
import com.lorsalin.video.ui.viewmodel.UserManager
import com.ybkk.look.yuan.R
import callback.DataCallback
import ad.AdError

class AliPayConfirmCallback(private val fragment: WithdrawalFragment, private val dialog: BaseDialog) :
    DataCallback<Boolean> {
    override fun onProgress(progress: String) {

    }

    override fun onSaveSucceeded(success: Boolean) {
        showToast(fragment.getString(R.string.save_success))
        UserManager.refresh()
        dialog.dismiss()
    }

    override fun onError(error: AdError) {
        showToast(fragment.getString(R.string.save_fail))
    }
}
