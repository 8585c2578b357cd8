package com.belmenia.app

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Alone in its class (a JVM of its own): the process lifecycle is process-wide. */
@RunWith(RobolectricTestRunner::class)
class ResplashTest {
    @Test
    fun longBackgroundShowsTheSplashAdAgain() {
        // As the platform does at start: the process lifecycle provider the manifest declares.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "com.belmenia.app.lifecycle-process")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().lifecycle.currentState)
        // 151 s in the background: the tracker's stop time moves back (its clock is the system's).
        AppLifecycleTracker::class.java.getDeclaredField("stoppedAt").apply { isAccessible = true }
            .setLong(AppLifecycleTracker, System.currentTimeMillis() - 151_000)
        main.start().resume()
        val resplash = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ResplashActivity::class.java.name, resplash.component!!.className)
        val shown = Robolectric.buildActivity(ResplashActivity::class.java, resplash).setup().get()
        TestSupport.waitUntil { shown.isFinishing }
    }
}
