/*
 * Starts the app through SplashActivity under Robolectric and checks where the privacy dialog's
 * answers lead. splashAnswers builds the splash screen, then clicks each given button on whichever
 * dialog is newest, idling the looper after each click so the next dialog can appear. Accepting
 * starts MainActivity, whose server-filled screen is checked and drawn to a PNG. Two rejections
 * finish the splash without starting anything.
 */
package com.lorsalin.video

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ybkk.look.yuan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Native graphics lets the decor view be drawn into a real bitmap below.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    private fun splashAnswers(vararg buttons: Int): SplashActivity {
        // Touching server runs TestEnv's init, which points the app at the server before the
        // splash makes any request.
        TestEnv.server
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        for (button in buttons) {
            // Always the newest dialog, so each click answers the dialog the previous click
            // opened.
            ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
            TestEnv.idle()
        }
        return splash
    }

    @Test
    fun startShowsWithdrawalScreen() {
        val user = TestEnv.server.byUid(TestEnv.login())!!
        val splash = splashAnswers(R.id.accept)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // the screen is filled from the server: the user's name and the red tiers
        TestEnv.idleUntil { texts(main.window.decorView).containsAll(listOf(user.nickname, "0.30元")) }
        texts(main.window.decorView).forEach { println("screen: $it") }
        val root = main.window.decorView
        // coerceAtLeast(1) because createBitmap rejects a zero width or height, as a view that is
        // not laid out would give.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // the privacy answer is kept: the next start goes straight on
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun refusingTwiceLeavesTheApp() {
        val splash = splashAnswers(R.id.reject, R.id.reject)
        assertTrue(splash.isFinishing)
        assertEquals(null, shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun acceptingOnConfirmContinues() {
        val splash = splashAnswers(R.id.reject, R.id.accept)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    /**
     * Collects the non-blank text of visible TextViews depth first; a hidden group hides its whole
     * subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
