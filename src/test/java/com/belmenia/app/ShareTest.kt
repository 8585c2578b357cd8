/*
 * Robolectric tests for the share screens, reached both from a main-screen tab and from the detail
 * screen. They check that the QR code, the copied link and the text of the sent share all equal
 * one referral link, made from the server base and the device id set in setUp. setUp writes that
 * id as the system ANDROID_ID, advances the main looper so DeviceIdStore picks it up, and asserts
 * that it did before any test runs. The QR image is decoded back to text with ZXing, so the code
 * is compared by content, not by pixels.
 */
package com.belmenia.app

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.Settings
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.startup.DeviceIdStore
import com.belmenia.app.data.MangaItem
import com.belmenia.app.databinding.FragmentShareBinding
import com.belmenia.app.ui.activity.PromotionListActivity
import com.belmenia.app.ui.activity.ShareActivity
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShareTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val device = "5a1d2c3b4e5f6071" // a referrer in the stand-in's data
    /**
     * The expected referral link: the server base, then /site/, the literal #@# marker and the
     * device id.
     */
    private val link get() = "${StandInServer.base}/site/#@#$device"

    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.resetSingletons()
        TestSupport.loadConfig()
        // The system's device id appears; the device id task stores it on its next round.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, device)
        // idleFor moves the looper's clock 16 seconds without real waiting, so main-looper tasks
        // due within that time run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16))
        assertEquals(device, DeviceIdStore.getInstance().getDeviceId())
    }

    /**
     * Copies the drawable's pixels into an ARGB array, wraps them as a luminance source and
     * decodes them with QRCodeReader. decode throws when it finds no QR code, and that fails the
     * test.
     */
    private fun qrText(view: ImageView): String {
        val bmp: Bitmap = (view.drawable as BitmapDrawable).bitmap
        val px = IntArray(bmp.width * bmp.height).also { bmp.getPixels(it, 0, bmp.width, 0, 0, bmp.width, bmp.height) }
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bmp.width, bmp.height, px)))).text
    }

    /**
     * primaryClip!! fails the test if nothing was copied; only the clip's first item is read.
     */
    private fun clipboard() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun shareTabShowsTheCountTheCodeAndTheReferredDevices() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.main_tabs).getTabAt(3)!!.select()
        // The tab's fragment comes from a transaction, so the test waits until the fragment tagged
        // tab_3 has a view before binding to it.
        TestSupport.waitUntil { main.supportFragmentManager.findFragmentByTag("tab_3")?.view != null }
        val share = FragmentShareBinding.bind(main.supportFragmentManager.findFragmentByTag("tab_3")!!.requireView())
        // The count text and the QR bitmap both arrive later. Waiting for the drawable to be a
        // BitmapDrawable keeps the cast in qrText from failing.
        TestSupport.waitUntil { share.promotionCount.text.toString() == "已推广：3人" && share.qrCodeImage.drawable is BitmapDrawable }
        assertEquals(link, qrText(share.qrCodeImage))
        share.copyLinkButton.performClick()
        assertEquals(link, clipboard())
        share.shareImageButton.performClick()
        // peekNextStartedActivity leaves the intent in place; it is then taken with
        // nextStartedActivity, and its EXTRA_INTENT holds the share actually sent.
        TestSupport.waitUntil { shadowOf(main).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        val sent = shadowOf(main).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/png", sent.type)
        assertEquals("来自悦看的分享，官网地址：$link", sent.getStringExtra(Intent.EXTRA_TEXT))

        share.promotionCount.performClick()
        // Clicking the count starts the promotion list; the activity is built from that intent and
        // must reach 3 rows, the same number as the count shows.
        val list = Robolectric.buildActivity(PromotionListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.promotion_list)
        TestSupport.waitUntil { rows.adapter!!.itemCount == 3 }
    }

    @Test
    fun shareScreenFromTheDetailScreenCopiesTheSameLinkAsItsCode() {
        val detail = Robolectric.buildActivity(VideoPlayerDetailActivity::class.java,
            Intent(app, VideoPlayerDetailActivity::class.java).putExtra("extra_manga_item", MangaItem(101))).setup().get()
        detail.findViewById<android.view.View>(R.id.v_share).performClick()
        val screen = Robolectric.buildActivity(ShareActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        val count = screen.findViewById<android.widget.TextView>(R.id.promotion_count)
        val qr = screen.findViewById<ImageView>(R.id.qr_code_image)
        TestSupport.waitUntil { count.text.toString() == "已推广：3人" && qr.drawable is BitmapDrawable }
        screen.findViewById<android.view.View>(R.id.copy_link_button).performClick()
        // The copied text must equal the decoded code and also link, so this path gives the same
        // link as the share tab.
        assertEquals(qrText(qr), clipboard())
        assertEquals(link, clipboard())
    }
}
