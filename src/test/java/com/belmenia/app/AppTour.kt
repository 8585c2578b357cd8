/*
 * Drives the real activities under Robolectric with native graphics on a fixed 411x891 dp xhdpi
 * screen: the splash with its consent dialog, the main screen, each later tab and a detail screen.
 * show() is the step repeated after each move: it waits, prints the visible texts and writes a
 * numbered PNG, so the files sort in the order visited. Waits on expected texts keep a screen from
 * being captured before its data is shown.
 */
package com.belmenia.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.Button
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Not a test: the README's way to start the app. Starts the stand-in server, launches the app from its launcher
 * activity and walks its screens as a user would, printing what each shows and saving a screenshot of it under
 * target/tour/. Run with: mvn -ntp test -Dtest=AppTour
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppTour {

    private val out = File("target/tour").apply { mkdirs() }
    private var shot = 0

    private fun show(name: String, activity: Activity) {
        // Every screen gets the same three seconds of waitUntil before it is read.
        val settled = System.currentTimeMillis() + 3_000
        TestSupport.waitUntil { System.currentTimeMillis() >= settled }
        val root = activity.window.decorView
        val texts = TestSupport.texts(root).filter { it.isNotBlank() }.distinct()
        println("== $name (${activity.javaClass.simpleName})\n   " + texts.joinToString(" | ").take(600))
        // A view that is not laid out has zero size; coerceAtLeast(1) keeps createBitmap from
        // rejecting it and gives a 1x1 image instead.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // shot is incremented before use, so the first file is 01-splash-consent.png.
        File(out, "%02d-%s.png".format(++shot, name)).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun tour() {
        TestSupport.startServer()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show("splash-consent", splash)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.S).performClick()
        // Clicking R.id.S on the latest dialog is what this wait expects to make the splash start
        // its next activity.
        TestSupport.waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        // MainActivity is built from the very intent the splash started, extras included.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // Home is captured only once the text 热播 is on screen, with up to 15 seconds allowed.
        TestSupport.waitUntil(15_000) { TestSupport.texts(main.window.decorView).contains("热播") }
        show("home", main)
        val tabs = main.findViewById<TabLayout>(R.id.main_tabs)
        // Tabs 1 to 4 are selected in turn, each with its own shot, and tab 0 is selected again
        // afterwards.
        listOf("filter", "ranking", "share", "profile").forEachIndexed { i, name ->
            tabs.getTabAt(i + 1)!!.select()
            show(name, main)
        }
        tabs.getTabAt(0)!!.select()
        val detailIntent = android.content.Intent(main, VideoPlayerDetailActivity::class.java)
            .putExtra("extra_manga_item", com.belmenia.app.data.MangaItem(101))
        // The detail screen is opened directly with MangaItem(101) under extra_manga_item and
        // captured once a text containing 星河 appears.
        val detail = Robolectric.buildActivity(VideoPlayerDetailActivity::class.java, detailIntent).setup().get()
        TestSupport.waitUntil { TestSupport.texts(detail.window.decorView).any { it.contains("星河") } }
        show("detail", detail)
        println("screenshots in ${out.absolutePath}")
    }
}
