/*
 * Drives MainActivity's home screen under Robolectric against StandInServer: the channel tabs and
 * their pages of modules, taps that start VideoPlayerDetailActivity, the carousel's timed paging,
 * the recent-watch row, every module view class, the category screens with their paging, and the
 * search entry. setUp runs before each test, and then each test builds its own activity. Results
 * are read from the intents that the shadow application or activity recorded, from toasts, and
 * from views gathered by TestSupport. waitUntil covers work that lands only after the main looper
 * has run.
 */
package com.belmenia.app

import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.anythink.nativead.api.ATNativeAdView
import com.belmenia.app.data.MangaItem
import com.belmenia.app.data.ModuleData
import com.belmenia.app.data.manager.HistoryManager
import com.belmenia.app.data.model.ReadingHistory
import com.belmenia.app.ui.module.*
import com.google.gson.Gson
import org.robolectric.RuntimeEnvironment
import com.belmenia.app.ui.activity.SearchActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Before
    fun setUp() {
        // The three calls keep the same order as in the other test classes, where edits to
        // StandInServer.config sit between startServer and loadConfig so that the loaded config
        // carries them.
        TestSupport.startServer()
        TestSupport.resetSingletons()
        TestSupport.loadConfig()
    }

    /**
     * Reads the MangaItem parcelled under "extra_manga_item" in a started intent and returns its
     * manhuaid; the !! turns a missing extra into a test failure.
     */
    private fun openedVideo(intent: Intent): Int =
        intent.getParcelableExtra("extra_manga_item", MangaItem::class.java)!!.manhuaid

    @Test
    fun channelPagesBuildTheirModulesAndATapOpensTheVideo() {
        // setup() takes the activity through create, start, postCreate, resume and visible, so its
        // first loads are already under way when the assertions begin.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val channels = main.findViewById<TabLayout>(R.id.a4)
        // The tab texts must match these five channels in this order, with 推荐 at index 0; later
        // tests select tabs by index on this basis.
        assertEquals(listOf("推荐", "电视剧", "电影", "综艺", "动漫"), (0 until channels.tabCount).map { channels.getTabAt(it)!!.text.toString() })
        // A lambda rather than a value, so each call reads the child fragment list as it stands at
        // that moment instead of a snapshot taken before the pages load.
        val pages = { main.supportFragmentManager.fragments.first().childFragmentManager.fragments }
        // Passes once any page's LinearLayout holds at least five children; as noted below,
        // modules after the fifth arrive later, so no page is expected to be complete yet.
        TestSupport.waitUntil { pages().any { (it.view?.findViewById<LinearLayout>(R.id.z2)?.childCount ?: 0) >= 5 } }
        // The resumed page is the one that the taps, the carousel checks and the module lookups
        // below all run against.
        val first = pages().first { it.isResumed }.requireView()
        assertTrue(TestSupport.texts(first).containsAll(listOf("热播", "高分推荐", "最近更新")))

        // A cover in a module opens that video's detail screen.
        val grids = TestSupport.views(first).filterIsInstance<RecyclerView>().filter { (it.adapter?.itemCount ?: 0) > 0 }
        // Grids that are not yet laid out have no holder at position 0 and yield null, so
        // firstNotNullOf skips them and takes the first grid with a bound cell.
        val cell = grids.firstNotNullOf { it.findViewHolderForAdapterPosition(0) }
        cell.itemView.performClick()
        // nextStartedActivity removes the intent it returns, so each later call sees only
        // activities started after this one.
        val opened = shadowOf(main.application).nextStartedActivity
        assertEquals(VideoPlayerDetailActivity::class.java.name, opened.component!!.className)
        // A non-null result from StandInServer.video shows that the cell passed the id of a video
        // the server actually has.
        assertTrue(StandInServer.video(openedVideo(opened)) != null)
        // The page's own click listener hears of the tap too.
        val name = opened.getParcelableExtra("extra_manga_item", MangaItem::class.java)!!.manhuaming
        // The expected toast text is built from the same MangaItem's manhuaming, so it checks that
        // the listener received the tapped item.
        assertEquals("点击了: $name", ShadowToast.getTextOfLatestToast())

        // The carousel moves on by itself (15 s on its ad page, 5 s on others), waits while it is
        // dragged and goes on after.
        val carousel = TestSupport.views(first).filterIsInstance<ViewPager2>().first()
        // Records currentItem, advances the main looper's clock by the given seconds so that due
        // callbacks run, and returns how many pages the carousel moved. A 20 s step covers even
        // the 15 s wait on the ad page, so at least one move is due whichever page the carousel
        // starts on.
        val moved = { seconds: Long -> carousel.currentItem.let { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds)); carousel.currentItem - it } }
        assertTrue(moved(20) > 0)
        carousel.beginFakeDrag()
        // While the fake drag is held, a full 20 s must pass with no move at all.
        assertEquals(0, moved(20))
        carousel.endFakeDrag()
        assertTrue(moved(20) > 0)
        // Its ad page, hidden once no ad came, shows again each time the carousel is back on it.
        val page = { (carousel.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(carousel.currentItem)!!.itemView }
        // Forty-five 1 s steps: each step that moved looks for an ATNativeAdView on the new page
        // and records whether it is shown. Non-ad pages give null, and mapNotNull drops them, so
        // the list holds one entry for each arrival on the ad page.
        val adPagesShown = (1..45).mapNotNull { moved(1).takeIf { it > 0 }?.let { TestSupport.views(page()).filterIsInstance<ATNativeAdView>().firstOrNull()?.isShown } }
        assertTrue(adPagesShown.toString(), adPagesShown.isNotEmpty() && adPagesShown.all { it })
        // So does an item of 最近更新 (2行4列) and of 猜你喜欢 (图文行).
        listOf("最近更新", "猜你喜欢").forEach { title ->
            val item = { TestSupport.views(first).filterIsInstance<LinearLayout>().firstOrNull { (it.getChildAt(0) as? TextView)?.text?.toString() == title }
                ?.let { (it.getChildAt(1) as RecyclerView).findViewHolderForAdapterPosition(0) } }
            TestSupport.waitUntil { item() != null } // modules after the fifth come later
            item()!!.itemView.performClick()
            // The title is the failure message, so a miss names the module; the ?. chain lets a
            // missing intent fail as a mismatch instead of a crash.
            assertEquals(title, VideoPlayerDetailActivity::class.java.name, shadowOf(main.application).nextStartedActivity?.component?.className)
        }

        // A channel far from the current one loads when its tab is chosen.
        channels.getTabAt(4)!!.select()
        // Index 4 is 动漫, several tabs away from 推荐. The test only passes once that channel's own
        // text shows somewhere in the window.
        TestSupport.waitUntil { TestSupport.texts(main.window.decorView).contains("全部动漫") }
    }

    @Test
    fun recentWatchesShowOnTheHomePage() {
        // The history is written synchronously before MainActivity is built, so it is already
        // stored when the home page first loads.
        HistoryManager.getInstance(RuntimeEnvironment.getApplication())
            .addOrUpdateHistorySync(ReadingHistory(103, "山海之路", "", "", "", "", "综艺", 1, "第2集--00:10", System.currentTimeMillis()))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shown = { text: String -> TestSupport.texts(main.window.decorView).contains(text) }
        // The row text is "读到: " followed by the stored progress string "第2集--00:10".
        TestSupport.waitUntil { shown("读到: 第2集--00:10") }
        // The row shows again after another channel is chosen and 推荐 again.
        val channels = main.findViewById<TabLayout>(R.id.a4)
        // Tab 3 is 综艺; 全部综艺 appearing confirms that channel loaded before the test returns to
        // index 0 and waits for the row again.
        channels.getTabAt(3)!!.select()
        TestSupport.waitUntil { shown("全部综艺") }
        channels.getTabAt(0)!!.select()
        TestSupport.waitUntil { shown("读到: 第2集--00:10") }
    }

    @Test
    fun everyModuleKindBuildsItsViewFromTheModuleData() {
        // Single quotes are accepted because Gson.fromJson reads leniently; data holds two videos,
        // 101 and 102.
        val json = "{'mokuaiming':'x','title':'T','data':[{'videoId':101,'videoName':'A'},{'videoId':102,'videoName':'B'}]}"
        val module = Gson().fromJson(json, ModuleData::class.java)
        // A set-up MainActivity serves as the Context that each module view is built with.
        val context = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val kinds = listOf(::CarouselModuleView, ::CarouselModuleView1, ::GridModuleView, ::GridModuleView1, ::GridModuleView2,
            ::GridModuleView3, ::Grid2x3ModuleView, ::Grid2x3ModuleView2, ::Grid2x3ModuleView3, ::Grid2x4ModuleView,
            ::Grid2xallModuleView, ::Grid2xallModuleView1, ::Grid2xallModuleView2, ::Grid2xallModuleView3,
            ::ImageTextRowModuleView, ::DefaultModuleView)
        // Each constructor reference builds a view from the same module and a null second
        // argument; kind.toString() names the class in a failure.
        kinds.forEach { kind ->
            val view = kind(context).createView(module, null)
            // More than two views in the tree means the module's items were inflated, not just an
            // empty container.
            assertTrue(kind.toString(), TestSupport.views(view).size > 2)
        }
    }

    @Test
    fun categoryScreenListsACategorysVideosPageByPage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The click's recorded intent is replayed into buildActivity so that CategoryActivity
        // starts with the same extras.
        main.findViewById<LinearLayout>(R.id.k0).performClick()
        val toCategories = shadowOf(main).nextStartedActivity
        val categories = Robolectric.buildActivity(CategoryActivity::class.java, toCategories).setup().get()
        val grid = categories.findViewById<RecyclerView>(R.id.k3)
        // Measuring and laying out with fixed bounds makes the RecyclerView bind holders; without
        // a layout pass, findViewHolderForAdapterPosition returns null.
        grid.measure(0, 0); grid.layout(0, 0, 1000, 2000)
        val names = (0 until grid.adapter!!.itemCount).map { (grid.findViewHolderForAdapterPosition(it)!!.itemView as TextView).text.toString() }
        assertEquals(listOf("全部", "电视剧", "电影", "综艺", "动漫"), names)
        // Position 1 is 电视剧, and its click supplies the intent for CategoryMangaActivity.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        // Only created at this point, so that the observer below is registered before start and
        // resume and counts every insert made from then on.
        val screen = Robolectric.buildActivity(CategoryMangaActivity::class.java, shadowOf(categories).nextStartedActivity).create()
        val list = screen.get()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerViewManga)
        var told = 0 // the rows the list was told of, which it lays out by
        rows.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { told += itemCount }
            // Removals subtract, so told tracks what the list was told it holds, and it must equal
            // itemCount after each load.
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { told -= itemCount }
        })
        screen.start().postCreate(null).resume().visible()
        TestSupport.waitUntil { (rows.adapter?.itemCount ?: 0) > 0 }
        assertEquals(11, rows.adapter!!.itemCount) // a page of ten and the loading row
        assertEquals(11, told)
        // The holders must be laid out before the first row can be clicked.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(VideoPlayerDetailActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
        // Reaching the loading row fetches the next page, the last one.
        rows.scrollToPosition(10)
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        // The final count is every 电视剧 video on the server. For example, with 14 such videos, told
        // goes 11, then +4 rows, then −1 loading row, giving 14.
        val expected = StandInServer.videos.count { it["typeName"].asString == "电视剧" }
        TestSupport.waitUntil { rows.adapter!!.itemCount == expected }
        assertEquals(expected, told)
    }

    @Test
    fun searchBarOpensSearch() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The click must start SearchActivity, read from the activity's shadow.
        main.findViewById<android.view.View>(R.id.E3).performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
