/*
 * Covers the profile tab and the screens it leads to: login and registration checked by
 * StandInServer, the history list filtered by category, favourites merged from the server with a
 * local entry whose id is not numeric, feedback posting, saved player speeds, and the ad-free task
 * that needs five watched reward videos. Tests seed state directly through HistoryManager,
 * UserPrefs, BookshelfManager, SharedPreferences, Settings.Secure or files. They then drive the
 * screens by clicks and check started intents, toasts, stored preferences and what StandInServer
 * received.
 */
package com.belmenia.app

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.settings.AppConfigHelper
import app.settings.UserPrefs
import com.anythink.core.api.ATSDK
import com.belmenia.app.data.MangaItem
import com.belmenia.app.data.manager.BookshelfManager
import com.belmenia.app.data.manager.HistoryManager
import com.belmenia.app.data.model.Manga
import com.belmenia.app.data.model.ReadingHistory
import com.belmenia.app.databinding.ActivityFeedbackBinding
import com.belmenia.app.databinding.FragmentBookshelfBinding
import com.belmenia.app.databinding.FragmentProfileBinding
import com.belmenia.app.ui.activity.BookshelfActivity
import com.belmenia.app.ui.activity.HistoryActivity
import com.belmenia.app.ui.activity.LoginActivity
import com.belmenia.app.ui.activity.RegisterActivity
import com.belmenia.app.ui.activity.SearchActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /**
     * A getter, so every use calls RuntimeEnvironment.getApplication() afresh.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSupport.startServer()
        // As in the other test classes, the singletons are reset after the server starts and
        // before the config is loaded.
        TestSupport.resetSingletons()
        TestSupport.loadConfig()
    }

    /**
     * Selects tab 4 of main_tabs and idles the main looper so the fragment transaction commits. It
     * then binds the fragment tagged "tab_4"; requireView throws if that fragment has no view yet.
     */
    private fun profile(main: MainActivity): FragmentProfileBinding {
        main.findViewById<TabLayout>(R.id.main_tabs).getTabAt(4)!!.select()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return FragmentProfileBinding.bind(main.supportFragmentManager.findFragmentByTag("tab_4")!!.requireView())
    }

    /**
     * Each call removes the intent it returns, so consecutive calls pair each click with the
     * activity that click started.
     */
    private fun next(main: MainActivity) = shadowOf(main).nextStartedActivity

    @Test
    fun profileRowsOpenTheirScreens() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val p = profile(main)
        // A fresh UserPrefs means no login, so the guest greeting is expected.
        assertEquals("您好游客", p.userGreeting.text.toString())
        val rows = listOf(p.loginButton to LoginActivity::class.java, p.menuHistory to HistoryActivity::class.java,
            p.menuFavorite to BookshelfActivity::class.java, p.menuFeedback to FeedbackActivity::class.java,
            p.menuSettings to SettingsActivity::class.java, p.menuAdFree to AdFreeActivity::class.java)
        // The clicks and checks alternate one by one; a row that starts nothing would leave next
        // returning null and fail on component.
        rows.forEach { (row, screen) ->
            row.performClick()
            assertEquals(screen.name, next(main).component!!.className)
        }
        p.menuYinsi.performClick()
        // Both URLs are built from StandInServer.base, so the pages are served by the same server.
        assertEquals(StandInServer.base + "/api/yinsi.html", next(main).getStringExtra("extra_url"))
        p.menuYonghu.performClick()
        assertEquals(StandInServer.base + "/api/yonghu.html", next(main).getStringExtra("extra_url"))
        p.sharePromotionButton.performClick()
        // The share button starts no screen and instead switches main_tabs to index 3.
        assertEquals(3, main.findViewById<TabLayout>(R.id.main_tabs).selectedTabPosition)
    }

    /**
     * Fills the two EditTexts, clicks, and returns the screen so callers can wait for it to
     * finish.
     */
    private fun login(user: String, password: String): LoginActivity {
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.R5).setText(user)
        screen.findViewById<EditText>(R.id.R2).setText(password)
        screen.findViewById<View>(R.id.b2).performClick()
        return screen
    }

    @Test
    fun loginAndRegisterAgainstTheServer() {
        login("", "")
        // Empty fields are refused with a toast at once, so no wait is needed here, unlike the
        // server's answer below.
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast())
        login("demo", "wrong")
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "用户名或密码错误" }
        assertFalse(UserPrefs.getInstance(app).isLoggedIn())

        // The local helper fills three fields, with the same password twice, and submits.
        fun register(user: String): RegisterActivity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get().apply {
            findViewById<EditText>(R.id.R5).setText(user)
            findViewById<EditText>(R.id.R2).setText("pw1234")
            findViewById<EditText>(R.id.N0).setText("pw1234")
            findViewById<View>(R.id.o3).performClick()
        }
        register("demo")
        // "demo" already exists on the server, so registering it is refused.
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "用户名已存在" }
        val registered = register("newcomer")
        // Finishing is the sign of a successful registration; the new account is then used for
        // login.
        TestSupport.waitUntil { registered.isFinishing }

        val screen = login("newcomer", "pw1234")
        TestSupport.waitUntil { screen.isFinishing }
        assertEquals("newcomer", UserPrefs.getInstance(app).getUsername())
        // The uid must be saved as a non-empty string after the server accepts the login.
        assertTrue(UserPrefs.getInstance(app).getUid()!!.isNotEmpty())
    }

    @Test
    fun historyListsByCategoryAndReopensTheEpisode() {
        val history = HistoryManager.getInstance(app)
        // Two entries in different categories, 电视剧 and 电影, with times 1000 and 2000; the 电视剧 entry
        // stores index 2.
        history.addOrUpdateHistorySync(ReadingHistory(101, "星河之城", "", "", "", "", "电视剧", 2, "第3集--01:00", 1000))
        history.addOrUpdateHistorySync(ReadingHistory(102, "长风", "", "", "", "", "电影", 0, "第1集--00:30", 2000))
        val screen = Robolectric.buildActivity(HistoryActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.l3)
        TestSupport.waitUntil { list.adapter?.itemCount == 2 }
        val tabs = screen.findViewById<TabLayout>(R.id.Y3)
        // The tab is found by its text, not by a fixed index, so the test does not depend on the
        // tab order.
        tabs.getTabAt((0 until tabs.tabCount).first { tabs.getTabAt(it)!!.text == "电视剧" })!!.select()
        assertEquals(1, list.adapter!!.itemCount)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(101, opened.getParcelableExtra("extra_manga_item", MangaItem::class.java)!!.manhuaid)
        // The stored index 2 is passed on as "extra_episode_index", with -1 as the default if it
        // is missing.
        assertEquals(2, opened.getIntExtra("extra_episode_index", -1))
    }

    @Test
    fun favouritesMergeTheServersAndSurviveAnOddId() {
        UserPrefs.getInstance(app).saveLogin("demo", "1001")
        kotlinx.coroutines.runBlocking {
            // Video 105 is favourited on the server only, so it can reach the shelf only through a
            // merge.
            com.belmenia.app.utils.NetworkUtils.post("${StandInServer.base}/vc/api/x/user/favorite/add",
                """{"uid":"1001","videoId":105}""", mapOf("Content-Type" to "application/json"))
        }
        // The local entry is added with id 0, which the next step rewrites.
        BookshelfManager.getInstance(app).addToBookshelf(Manga(0, "旧收藏", "", "", "", "", "", "", "", "电影"))
        // A legacy entry whose id is not a number.
        val file = java.io.File(app.filesDir, "bookshelf.json")
        // The stored JSON is edited in place, replacing the numeric id "0" with "legacy_x".
        file.writeText(file.readText().replace("\"mangaId\":\"0\"", "\"mangaId\":\"legacy_x\""))

        val screen = Robolectric.buildActivity(BookshelfActivity::class.java).setup().get()
        val shelf = FragmentBookshelfBinding.bind(screen.supportFragmentManager.fragments.first().requireView())
        TestSupport.waitUntil { BookshelfManager.getInstance(app).isInBookshelf("105") }
        // Two rows are expected: the rewritten legacy entry and the merged 105. The screen must
        // not drop the entry whose id is not numeric.
        TestSupport.waitUntil { shelf.bookshelfRecyclerView.adapter?.itemCount == 2 }
        shelf.searchView.performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        shelf.backButton.performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun feedbackIsSentWithTheDeviceCodeAndEmptyTextIsRefused() {
        // ANDROID_ID is set before the screen opens, and the sent feedback must carry this value
        // as deviceCode.
        android.provider.Settings.Secure.putString(app.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "5a1d2c3b4e5f6071")
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // The binding is made on the first child of android.R.id.content, the root of the inflated
        // layout.
        val f = ActivityFeedbackBinding.bind(screen.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) })
        f.submitButton.performClick()
        // Submitting with no text is refused with this toast, and nothing reaches the server.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        f.typeSuggestion.performClick()
        f.feedbackContent.setText("播放卡顿")
        // 播放卡顿 is four characters, so the counter reads 4 out of 200.
        assertEquals("4/200", f.charCount.text.toString())
        val before = StandInServer.feedback.size
        f.submitButton.performClick()
        TestSupport.waitUntil { StandInServer.feedback.size == before + 1 }
        val sent = StandInServer.feedback.last()
        assertEquals("播放卡顿", sent["content"].asString)
        // errorType 3 is what the typeSuggestion choice sends.
        assertEquals(3, sent["errorType"].asInt)
        assertEquals("5a1d2c3b4e5f6071", sent["deviceCode"].asString)
    }

    @Test
    fun settingsKeepThePlayerSpeeds() {
        val screen = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val normal = screen.findViewById<RadioGroup>(R.id.settings_normal_speed)
        (0 until normal.childCount).map { normal.getChildAt(it) as RadioButton }.first { it.text == "1.5x" }.performClick()
        val boost = screen.findViewById<RadioGroup>(R.id.settings_long_press_speed)
        (0 until boost.childCount).map { boost.getChildAt(it) as RadioButton }.first { it.text == "3.0x" }.performClick()
        // Mode 0 is MODE_PRIVATE; the normal speed must be stored there under
        // "normal_playback_speed".
        val prefs = app.getSharedPreferences("player_prefs", 0)
        assertEquals(1.5f, prefs.getFloat("normal_playback_speed", 0f))
        assertEquals(3.0f, AppConfigHelper.getLongPressSpeed(app))
    }

    @Test
    fun adFreeNeedsFiveWatchedVideosAndLastsTheDay() {
        // The SDK is initialised before the screen is built so its reward-video calls can run.
        AdManager.getInstance().initSdk(app)
        val screen = Robolectric.buildActivity(AdFreeActivity::class.java).setup().get()
        val tasks = listOf(R.id.a, R.id.c, R.id.e, R.id.g, R.id.i).map { screen.findViewById<TextView>(it) }
        // The stand-in fills no ad: nothing completes.
        tasks[0].performClick()
        TestSupport.waitUntil { true }
        tasks[0].performClick()
        // With no fill, two clicks on the first task must not set the ad-free flag.
        assertFalse(app.getSharedPreferences("ad_free_prefs", 0).getBoolean("is_ad_free_today", false))

        ATSDK.testFill(true)
        try {
            tasks.forEach { task ->
                AdManager.getInstance().loadRewardVideo(screen)
                TestSupport.waitUntil { AdManager.getInstance().isRewardVideoReady() }
                task.performClick()
            }
        } finally {
            ATSDK.testFill(false)
        }
        val prefs = app.getSharedPreferences("ad_free_prefs", 0)
        assertTrue(prefs.getBoolean("is_ad_free_today", false))
        // Exactly one AD_FREE_STATUS_CHANGED broadcast is expected for the five completions, and
        // the screen then finishes.
        assertEquals(1, shadowOf(app).broadcastIntents.count { it.action == "com.belmenia.app.AD_FREE_STATUS_CHANGED" })
        assertTrue(screen.isFinishing)
        // A day later the player no longer counts it.
        prefs.edit().putString("ad_free_date", "2000-01-01").apply()
        val player = Robolectric.buildActivity(VideoPlayerDetailActivity::class.java,
            Intent(app, VideoPlayerDetailActivity::class.java)).setup().get()
        // The player is built from a bare intent and must not count the old ad-free status as
        // today's.
        assertFalse(player.isAdFreeToday())
    }
}
