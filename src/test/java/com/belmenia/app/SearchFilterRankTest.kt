/*
 * Robolectric tests that drive the search, filter and ranking screens and compare what they list
 * with the test server's own video and config data. Before each test, setUp starts the server,
 * drops process-wide instances left by the previous test and loads the remote config. Results
 * arrive from work on other threads while the main looper only moves in steps, so each test clicks
 * views and then polls with TestSupport.waitUntil. Intents captured with shadowOf carry the flow
 * from one screen to the next: a test reads the started intent and builds the next activity from
 * it.
 */
package com.belmenia.app

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.belmenia.app.data.MangaItem
import com.belmenia.app.ui.activity.FilterActivity
import com.belmenia.app.ui.activity.SearchActivity
import com.belmenia.app.ui.activity.SearchResultActivity
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class SearchFilterRankTest {

    @Before
    fun setUp() {
        TestSupport.startServer()
        TestSupport.resetSingletons()
        TestSupport.loadConfig()
    }

    /**
     * Reads the MangaItem that a started screen received under extra_manga_item and returns its
     * manhuaid; the !! fails the test if the intent carries none.
     */
    private fun openedId(intent: Intent) = intent.getParcelableExtra("extra_manga_item", MangaItem::class.java)!!.manhuaid

    /**
     * Gives the list a 1080 by 1920 layout pass so RecyclerView creates view holders; without one,
     * findViewHolderForAdapterPosition returns null and the !! calls that follow would throw.
     */
    private fun laidOut(list: RecyclerView) = list.apply { measure(0, 0); layout(0, 0, 1080, 1920) }

    @Test
    fun searchListsMatchesThatOpenTheRightVideoAndKeepsTheHistory() {
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        search.findViewById<TextView>(R.id.search_go).performClick()
        assertNull(shadowOf(search).nextStartedActivity) // an empty query is refused

        search.findViewById<EditText>(R.id.search_input).setText("暗流")
        search.findViewById<TextView>(R.id.search_go).performClick()
        // The intent toward the results screen is kept and used further down to build
        // SearchResultActivity, so the results part runs on the exact query this screen sent.
        val toResults = shadowOf(search).nextStartedActivity
        // Kept across runs: a new search screen lists it.
        val again = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val history = again.findViewById<RecyclerView>(R.id.search_history)
        // A fresh search screen shows exactly one entry: the query searched above.
        assertEquals(1, history.adapter!!.itemCount)
        // The × removes the entry it sits on, though newer searches moved it down.
        val rows = { laidOut(history).let { h -> (0 until h.adapter!!.itemCount).map { h.findViewHolderForAdapterPosition(it)!!.itemView } } }
        val title = { row: View -> row.findViewById<TextView>(R.id.r1).text.toString() }
        // The history lists newest first, so after these three searches it reads 关于光, 之城, 长风, 暗流;
        // removing 长风 must leave 关于光, 之城, 暗流.
        listOf("长风", "之城", "关于光").forEach {
            again.findViewById<EditText>(R.id.search_input).setText(it)
            again.findViewById<TextView>(R.id.search_go).performClick()
            rows()
        }
        // The row is found by the text of its r1 view rather than by position, because the later
        // searches moved it from the top.
        rows().first { title(it) == "长风" }.findViewById<View>(R.id.R0).performClick()
        assertEquals(listOf("关于光", "之城", "暗流"), rows().map(title))

        val results = Robolectric.buildActivity(SearchResultActivity::class.java, toResults).setup().get()
        val list = results.findViewById<RecyclerView>(R.id.r3)
        // The list is empty until the search answers, so the test polls for any item before
        // counting.
        TestSupport.waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // Expected matches come from the server data: a video matches when the query occurs in its
        // videoName or its blurb. The list must show exactly that many, and position 0 must open
        // the first of them in the server's order.
        val expected = StandInServer.videos.filter { "暗流" in it["videoName"].asString || "暗流" in it["blurb"].asString }
        assertEquals(expected.size, list.adapter!!.itemCount)
        laidOut(list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(expected[0]["videoId"].asInt, openedId(shadowOf(results).nextStartedActivity))

        // A query matching nothing shows the empty state.
        results.findViewById<EditText>(R.id.D3).setText("不存在的片名")
        results.findViewById<View>(R.id.z3).performClick()
        TestSupport.waitUntil { results.findViewById<View>(R.id.b1).visibility == View.VISIBLE }
    }

    @Test
    fun filterTabPagesThroughAChannelAndNarrowsByTag() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.main_tabs).getTabAt(1)!!.select()
        // Elvis binds tighter than >, so this reads (count ?: 0) > 0, and a list or adapter not
        // yet created counts as empty.
        TestSupport.waitUntil { main.findViewById<RecyclerView>(R.id.resultRecyclerView)?.adapter?.itemCount ?: 0 > 0 }
        val grid = main.findViewById<RecyclerView>(R.id.resultRecyclerView)
        // The test expects the first page to hold 10 items.
        assertEquals(10, grid.adapter!!.itemCount)
        // Scrolling to the end fetches the next page; the loading row goes once it has answered.
        grid.measure(0, 0); grid.layout(0, 0, 1080, 300)
        grid.scrollBy(0, 5000)
        // The server holds 12 videos of this typeName, so the second page adds 2: 10 + 2 = 12, and
        // a loading row still in the adapter would make the count 13.
        TestSupport.waitUntil { grid.adapter!!.itemCount == 12 }
        assertEquals(12, StandInServer.videos.count { it["typeName"].asString == "电视剧" })
        // After the scroll, position 0 is off screen; laying out at full height gives it a view
        // holder again.
        grid.layout(0, 0, 1080, 1920)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(VideoPlayerDetailActivity::class.java.name, shadowOf(main.application).nextStartedActivity.component!!.className)

        // A year with no videos of the chosen type: the empty state.
        val years = main.findViewById<RecyclerView>(R.id.yearRecyclerView)
        laidOut(years)
        // The last year is picked by adapter position, so no year value is written into the test.
        val lastYear = years.adapter!!.itemCount - 1
        years.findViewHolderForAdapterPosition(lastYear)!!.itemView.performClick()
        val types = laidOut(main.findViewById(R.id.typeRecyclerView))
        types.findViewHolderForAdapterPosition(types.adapter!!.itemCount - 1)!!.itemView.performClick()
        TestSupport.waitUntil { main.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
    }

    @Test
    fun leavingTheFilterTabWhileItLoadsIsNoCrash() {
        // Opens the main screen on the second tab, lets start begin some work, takes the tab
        // fragment's view lifecycle scope and then destroys the activity. The wait needs that
        // scope's job to complete; if it does not within waitUntil's 10 s default, check throws
        // and the test fails.
        fun leaveWhileLoading(start: (MainActivity) -> Unit) {
            val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
            screen.get().findViewById<TabLayout>(R.id.main_tabs).getTabAt(1)!!.select()
            // Runs the tab switch's fragment transaction now, so the fragment tagged tab_1 exists
            // and has a view when its scope is read.
            screen.get().supportFragmentManager.executePendingTransactions()
            start(screen.get())
            // The scope is taken before destroy because viewLifecycleOwner throws once the
            // fragment's view is gone.
            val scope = screen.get().supportFragmentManager.findFragmentByTag("tab_1")!!.viewLifecycleOwner.lifecycleScope
            screen.pause().stop().destroy()
            TestSupport.waitUntil { scope.coroutineContext.job.isCompleted }
        }
        leaveWhileLoading { } // the channels are on their way
        leaveWhileLoading { main -> // a search for a chosen tag is on its way
            TestSupport.waitUntil { main.findViewById<RecyclerView>(R.id.resultRecyclerView).adapter!!.itemCount > 0 }
            laidOut(main.findViewById(R.id.yearRecyclerView)).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        }
        // Reads count from the crash_records preferences; 0 is also the default when nothing was
        // ever written there.
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("crash_records", 0).getInt("count", 0))
    }

    @Test
    fun filterScreenShowsItsChannelsAndSamples() {
        val screen = Robolectric.buildActivity(FilterActivity::class.java).setup().get()
        // Checked straight after setup, with no wait.
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.resultRecyclerView).adapter!!.itemCount)
        assertTrue(screen.findViewById<RecyclerView>(R.id.channelRecyclerView).adapter!!.itemCount > 0)
    }

    @Test
    fun rankingTabListsEachRankAndOpensTheVideo() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.main_tabs).getTabAt(2)!!.select()
        TestSupport.waitUntil { main.findViewById<RecyclerView>(R.id.recycler_view)?.adapter?.itemCount ?: 0 > 0 }
        val ranks = main.findViewById<TabLayout>(R.id.tab_layout)
        // The rank tabs must match the config's ranks array entry by entry and in the same order.
        assertEquals(StandInServer.config.getAsJsonArray("ranks").map { it.asString }, (0 until ranks.tabCount).map { ranks.getTabAt(it)!!.text.toString() })
        val list = laidOut(main.findViewById(R.id.recycler_view))
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The first row must open the video with the most views; on a tie, maxByOrNull returns the
        // first of the equal maxima in server order.
        val top = StandInServer.videos.maxByOrNull { it["views"].asInt }!!
        assertEquals(top["videoId"].asInt, openedId(shadowOf(main.application).nextStartedActivity))
    }
}
