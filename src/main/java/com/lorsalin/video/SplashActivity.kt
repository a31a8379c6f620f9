package com.lorsalin.video

import android.content.Intent
import android.os.Bundle
import com.lorsalin.video.base.BaseActivity
import com.lorsalin.video.dialog.PrivacyConfirmDialog
import com.lorsalin.video.dialog.PrivacyDialog

/**
 * The launcher. On the first launch the privacy dialog must be accepted before the app goes on;
 * a refusal asks once more and a second refusal leaves the app.
 */
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = getSharedPreferences("splash", MODE_PRIVATE)
        if (prefs.getBoolean("privacy_accepted", false)) {
            openMain()
            return
        }
        PrivacyDialog(this) { accepted ->
            if (accepted) {
                onPrivacyAccepted()
            } else {
                PrivacyConfirmDialog(this) { if (it) onPrivacyAccepted() else finish() }.show()
            }
        }.show()
    }

    private fun onPrivacyAccepted() {
        getSharedPreferences("splash", MODE_PRIVATE).edit().putBoolean("privacy_accepted", true).apply()
        openMain()
    }

    private fun openMain() {
        // The notify URI, if the app was started from the daily notification, goes on to MainActivity.
        startActivity(Intent(this, MainActivity::class.java).setData(intent.data))
        finish()
    }
}
