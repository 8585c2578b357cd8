package com.belmenia.app

import android.os.Looper
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** Test plumbing: the stand-in server, waiting on the app's background work, fresh singletons between tests. */
object TestSupport {

    fun startServer() = StandInServer.start()

    /** Runs the main looper, its clock going with the real one, until [condition] holds (network work runs on other threads). */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    /** Loads the remote config as the splash screen does. */
    fun loadConfig() {
        val repository = app.startup.RankingRepository.getInstance(RuntimeEnvironment.getApplication())
        repository.refresh()
        waitUntil { repository.appConfigData != null }
    }

    /** The views of [root] and its descendants. */
    fun views(root: android.view.View): List<android.view.View> =
        listOf(root) + ((root as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The texts shown under [root]. */
    fun texts(root: android.view.View): List<String> =
        views(root).filterIsInstance<android.widget.TextView>().filter { it.isShown }.map { it.text.toString() }

    /** Drops the app's process-wide instances, which would otherwise keep the previous test's context. */
    fun resetSingletons() {
        listOf(
            "app.startup.RankingRepository", "app.settings.UserPrefs", "com.belmenia.app.data.manager.HistoryManager",
            "com.belmenia.app.data.manager.BookshelfManager", "com.belmenia.app.data.manager.MangaManager",
            "com.belmenia.app.ui.module.ModuleManager", "app.startup.DeviceIdStore"
        ).forEach { name ->
            Class.forName(name).getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        app.startup.DeviceIdStore.init(RuntimeEnvironment.getApplication())
    }
}
