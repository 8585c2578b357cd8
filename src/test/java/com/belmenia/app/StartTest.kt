/*
 * Robolectric tests of start-up through SplashActivity: the consent dialog and its policy link,
 * loading the remote config, the retry after a failed load, a forced update and the splash ad
 * callback. Like the other suites, setUp starts the server and resets singletons, but it does not
 * preload the config; the splash screen's own load is what these tests check. Tests that stop the
 * server or change its config restore it in finally, so a failing assertion still leaves the
 * server running with banben 1.0.0 and qiangzhi 0 for the next test.
 */
package com.belmenia.app

import android.app.Dialog
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.resetSingletons()
    }

    /**
     * getLatestDialog returns the dialog shown most recently; right after setup the tests take
     * this to be the consent dialog.
     */
    private fun privacyDialog(): Dialog = ShadowDialog.getLatestDialog()

    @Test
    fun acceptedConsentLoadsTheConfigAndOpensTheMainScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = privacyDialog()
        // The privacy link opens the policy page from the stand-in server.
        val links = dialog.findViewById<TextView>(R.id.c5)
        // The spans are taken from c5's text, and the first one is invoked directly with onClick;
        // it must start WebViewActivity with the policy URL under extra_url.
        val spans = (links.text as Spanned).getSpans(0, links.text.length, ClickableSpan::class.java)
        spans[0].onClick(links)
        val page = shadowOf(splash).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals(StandInServer.base + "/api/yinsi.html", page.getStringExtra("extra_url"))
        val web = Robolectric.buildActivity(WebViewActivity::class.java, page).setup().get()
        // The page must show the title that was passed as extra_title.
        assertEquals(page.getStringExtra("extra_title"), web.findViewById<TextView>(R.id.web_title).text.toString())

        dialog.findViewById<Button>(R.id.S).performClick()
        // The next screen starts only after background work, so the test polls for any started
        // activity before checking which one it is.
        TestSupport.waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // index.json in filesDir must hold the fetched config, which the test detects by its
        // "fenlei" key.
        assertTrue(File(splash.filesDir, "index.json").readText().contains("\"fenlei\""))
        // Consent is asked once.
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // A second splash must start an activity without any dialog click; if it never does,
        // waitUntil fails after 10 s.
        TestSupport.waitUntil { shadowOf(again).peekNextStartedActivity() != null }
    }

    @Test
    fun refusedConsentLeaves() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Clicking M must finish the splash and start no activity.
        privacyDialog().findViewById<Button>(R.id.M).performClick()
        assertTrue(splash.isFinishing)
        assertEquals(null, shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun aSplashAdShownWhileItStillLoadsFinishesOnce() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Init, load and show run back to back, so show comes while the load is still pending. The
        // ad SDK posts its load result to the main looper, and idle() delivers it; the callback
        // must have run exactly once.
        AdManager.instance.initSdk(splash)
        AdManager.instance.loadSplashAd(splash)
        var finished = 0
        AdManager.instance.showSplashAd(splash, FrameLayout(splash)) { finished++ }
        shadowOf(Looper.getMainLooper()).idle() // the load ends unfilled
        assertEquals(1, finished)
    }

    @Test
    fun failedConfigShowsRetryAndRetryGoesOn() {
        // With the server stopped, the config load after consent fails; finally restarts the
        // server even if an assertion fails.
        StandInServer.stop()
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            privacyDialog().findViewById<Button>(R.id.S).performClick()
            val retry = splash.findViewById<Button>(R.id.Z)
            TestSupport.waitUntil { retry.visibility == View.VISIBLE }
            assertEquals(View.VISIBLE, splash.findViewById<TextView>(R.id.T4).visibility)
            // The server runs again before retry is clicked, so the retried load can reach it.
            StandInServer.start()
            retry.performClick()
            TestSupport.waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
            assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        } finally {
            StandInServer.start()
        }
    }

    @Test
    fun forcedUpdateIsDownloadedAndOffered() {
        // Raising banben and setting qiangzhi to 1 in the server config sets up the forced-update
        // case.
        StandInServer.config.addProperty("banben", "9.9.9")
        StandInServer.config.addProperty("qiangzhi", 1)
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            privacyDialog().findViewById<Button>(R.id.S).performClick()
            TestSupport.waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
            val offer = ShadowDialog.getLatestDialog() as AlertDialog
            // With the negative button GONE, the offer cannot be declined.
            assertEquals(View.GONE, offer.getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            TestSupport.waitUntil { shadowOf(splash).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
            val install = shadowOf(splash).nextStartedActivity
            // The install intent must carry the APK MIME type, and update.apk in cacheDir must
            // equal the server's updateFile byte for byte.
            assertEquals("application/vnd.android.package-archive", install.type)
            assertArrayEquals(StandInServer.updateFile, File(splash.cacheDir, "update.apk").readBytes())
            // Forced: the app does not go on to the main screen.
            assertEquals(null, shadowOf(splash).nextStartedActivity)
        } finally {
            StandInServer.config.addProperty("banben", "1.0.0")
            StandInServer.config.addProperty("qiangzhi", 0)
        }
    }
}
