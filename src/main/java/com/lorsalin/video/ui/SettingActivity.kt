/*
 * Builds the settings screen in code: one full-width logout button at the bottom of a frame.
 * Tapping it logs out through UserManager, which clears the SDK login and resets the guest state,
 * and then closes the screen.
 */
package com.lorsalin.video.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.FrameLayout
import android.view.Gravity
import android.view.ViewGroup
import com.lorsalin.video.base.BaseActivity
import com.lorsalin.video.ui.viewmodel.UserManager
import com.ybkk.look.yuan.R

/** Settings: logging out drops the coin SDK's login and returns to the guest view. */
class SettingActivity : BaseActivity() {

    lateinit var logout: Button
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.setting)
        logout = Button(this).apply {
            text = getString(R.string.logout)
            setOnClickListener {
                // Runs before finish, so the screen underneath already holds the guest balances
                // when it shows again.
                UserManager.logout()
                finish()
            }
        }
        setContentView(FrameLayout(this).apply {
            addView(logout, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        })
    }

    companion object {
        fun start(activity: Activity) = activity.startActivity(Intent(activity, SettingActivity::class.java))
    }
}
