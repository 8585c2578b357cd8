/*
 * Exercises VideoPlayerDetailActivity against StandInServer: the detail and episode sheets, the
 * saved long-press speed reaching gestureController, episode playback routed through ProxyServer
 * and recorded by HistoryManager, episode URLs fetched on demand, the login-gated favourite synced
 * through BookshelfManager, and the reward-ad gate. setUp edits the first guanggao entry of the
 * config before resetSingletons and loadConfig. It also gives every ShadowMediaPlayer source fixed
 * media info so playback can prepare. openDetail is the shared entry point: it opens the screen
 * for an id and waits until the server's videoName is shown.
 */
package com.belmenia.app

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.ProxyServer
import app.settings.AppConfigHelper
import app.settings.UserPrefs
import com.anythink.core.api.ATSDK
import com.belmenia.app.data.MangaItem
import com.belmenia.app.data.manager.BookshelfManager
import com.belmenia.app.data.manager.HistoryManager
import com.belmenia.app.ui.activity.LoginActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    @Before
    fun setUp() {
        TestSupport.startServer()
        // No ad gate unless a test sets one.
        StandInServer.config.getAsJsonArray("guanggao")[0].asJsonObject.apply {
            addProperty("jilishiping", 0)
            addProperty("playViewEveryTimePeriods", "")
        }
        // These calls come after the config edits so the loaded config carries them; the ad-gate
        // test edits again and calls loadConfig a second time for the same reason.
        TestSupport.resetSingletons()
        TestSupport.loadConfig()
        // The device's media player: every stream is a 60 s video.
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(60_000, 0) }
    }

    /** The detail screen of the stand-in's video [id], once its detail has arrived. */
    private fun openDetail(id: Int = 101): VideoPlayerDetailActivity {
        // Only the id is passed in the MangaItem; the name, episodes and region must come from the
        // server before the wait below passes.
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), VideoPlayerDetailActivity::class.java)
            .putExtra("extra_manga_item", MangaItem(id))
        val activity = Robolectric.buildActivity(VideoPlayerDetailActivity::class.java, intent).setup().get()
        TestSupport.waitUntil { activity.findViewById<TextView>(R.id.tv_name).text.toString() == StandInServer.video(id)!!["videoName"].asString }
        return activity
    }

    @Test
    fun detailShowsTheDecryptedVideoAndItsEpisodes() {
        val activity = openDetail()
        val episodes = activity.findViewById<RecyclerView>(R.id.rv_episode)
        // The episode list must hold exactly the server's "episodes" count, and tv_region must
        // show its "region".
        assertEquals(StandInServer.video(101)!!["episodes"].asInt, episodes.adapter!!.itemCount)
        assertEquals(StandInServer.video(101)!!["region"].asString, activity.findViewById<TextView>(R.id.tv_region).text.toString())
        // The detail sheet and the episode sheet open from their buttons.
        activity.findViewById<View>(R.id.bt_detail).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(StandInServer.video(101)!!["videoName"].asString, sheet.findViewById<TextView>(R.id.tv_detail_title).text.toString())
        sheet.dismiss()
        activity.findViewById<View>(R.id.iv_episode).performClick()
        // !== checks identity, so the episode sheet must be a new dialog, not the dismissed detail
        // sheet.
        assertTrue(ShadowDialog.getLatestDialog() !== sheet && ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun theControllerStartsWithTheSavedLongPressSpeed() {
        // Saved before openDetail builds the activity, so 3.0f must be in
        // gestureController.boostSpeed from creation.
        AppConfigHelper.setLongPressSpeed(org.robolectric.RuntimeEnvironment.getApplication(), 3.0f)
        assertEquals(3.0f, openDetail().gestureController.boostSpeed)
    }

    @Test
    fun anEpisodePlaysThroughTheProxyAndIsKeptInHistory() {
        val activity = openDetail()
        val episodes = activity.findViewById<RecyclerView>(R.id.rv_episode)
        // A 1000×200 layout binds the episode holders; position 1 is the second episode.
        episodes.measure(0, 0); episodes.layout(0, 0, 1000, 200)
        episodes.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val url = activity.playUrls[1].url
        // Passes when ProxyServer marks that episode's URL as true in needsProxyCache.
        TestSupport.waitUntil { ProxyServer.getInstance().needsProxyCache[url] == true }
        // getAllHistories is a suspend function, hence runBlocking; currentChapterIndex 1 matches
        // the clicked position.
        val history = runBlocking { HistoryManager.getInstance(activity).getAllHistories() }.first()
        assertEquals(101, history.manhuaid)
        assertEquals(1, history.currentChapterIndex)

        // The controller's own episode switch reaches the activity's player and proxies off the UI thread.
        activity.gestureController.switchEpisode(2, activity.playUrls[2])
        // Both the activity's episodeIndex and the proxy flag for episode 2's URL must update
        // after a call made on the controller.
        TestSupport.waitUntil { activity.episodeIndex == 2 && ProxyServer.getInstance().needsProxyCache[activity.playUrls[2].url] == true }
    }

    @Test
    fun anEpisodeWithoutAUrlAsksForItAndKeepsItInItsOwnEntry() {
        val activity = openDetail(141) // its episodes come without URLs
        val episodes = activity.findViewById<RecyclerView>(R.id.rv_episode)
        episodes.measure(0, 0); episodes.layout(0, 0, 1000, 200)
        activity.findViewById<View>(R.id.iv_play_overlay).performClick() // asks for the first episode's URL
        episodes.findViewHolderForAdapterPosition(2)!!.itemView.performClick() // the third is chosen before it comes
        // orEmpty maps URLs that have not arrived yet to "", so the wait can test isNotEmpty.
        val urls = { activity.playUrls.take(3).map { it.url.orEmpty() } }
        TestSupport.waitUntil { urls()[0].isNotEmpty() && urls()[2].isNotEmpty() }
        assertEquals(listOf("第1集", "第2集", "第3集"), activity.playUrls.take(3).map { it.name })
        // The path segments are the id and the zero-based episode index, so the third episode's
        // URL carries /141/2/.
        assertTrue(urls().toString(), urls()[0].contains("/141/0/") && urls()[2].contains("/141/2/"))
        // Although episode 0's URL was requested first, the later choice of index 2 stays current.
        assertEquals(2, activity.episodeIndex)
    }

    @Test
    fun favouriteNeedsALoginThenSyncsWithTheServer() {
        val activity = openDetail()
        val favourite = activity.findViewById<View>(R.id.iv_favorite)
        favourite.performClick()
        // While logged out, the click opens LoginActivity and does not change the bookshelf.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // uid "1001" is the id used below to read the server's favourites.
        UserPrefs.getInstance(activity).saveLogin("demo", "1001")
        favourite.performClick()
        assertTrue(BookshelfManager.getInstance(activity).isInBookshelf("101"))
        val region = StandInServer.video(101)!!["region"].asString
        assertEquals(region, BookshelfManager.getInstance(activity).getAllBookshelfItems().first().mangaRegion)
        // Each poll fetches afresh, so it passes once the server's list for uid 1001 holds video
        // 101.
        TestSupport.waitUntil { runBlocking { BookshelfManager.getInstance(activity).fetchBookshelfItemsFromServer("1001") }.any { it.manhuaid == 101 } }

        // A third click toggles the favourite off again.
        favourite.performClick()
        assertFalse(BookshelfManager.getInstance(activity).isInBookshelf("101"))
    }

    @Test
    fun adGateCoversPlaybackUntilARewardedVideoIsWatched() {
        StandInServer.config.getAsJsonArray("guanggao")[0].asJsonObject.apply {
            // A time period spanning the whole day makes the gate apply at whatever time the test
            // runs.
            addProperty("jilishiping", 300)
            addProperty("playViewEveryTimePeriods", "00:00-23:59")
        }
        TestSupport.loadConfig()
        val activity = openDetail()
        val gate = activity.findViewById<View>(R.id.ad_gate_container)
        assertEquals(View.VISIBLE, gate.visibility)
        // The stand-in fills no ad: the gate stays.
        activity.findViewById<View>(R.id.bt_unlock).performClick()
        TestSupport.waitUntil { true }
        assertEquals(View.VISIBLE, gate.visibility)
        // "Ad-free" leads to the ad-free screen.
        activity.findViewById<View>(R.id.bt_ad_free).performClick()
        assertEquals(AdFreeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Once an ad fills and is watched, the gate goes.
        ATSDK.testFill(true)
        try {
            AdManager.getInstance().loadRewardVideo(activity)
            TestSupport.waitUntil { AdManager.getInstance().isRewardVideoReady() }
            activity.findViewById<View>(R.id.bt_unlock).performClick()
            // Waiting for isRewardVideoReady before the click is what lets this click remove the
            // gate.
            assertEquals(View.GONE, gate.visibility)
        } finally {
            ATSDK.testFill(false)
        }
    }
}
