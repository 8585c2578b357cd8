package com.belmenia.app

import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import com.anythink.core.api.ATSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.time.Duration

/** Alone in its class (a JVM of its own): the process lifecycle and the ad timers are process-wide. */
@RunWith(RobolectricTestRunner::class)
class InterstitialTest {

    @Test
    fun anInterstitialShowsOnceItsTimeHasComeAndNotBefore() {
        TestSupport.startServer()
        StandInServer.config.getAsJsonArray("guanggao")[0].asJsonObject.addProperty("chaping", 5)
        TestSupport.resetSingletons()
        TestSupport.loadConfig()
        ATSDK.testFill(true)
        try {
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "com.belmenia.app.lifecycle-process")
            Robolectric.buildActivity(MainActivity::class.java).setup()
            val looper = shadowOf(Looper.getMainLooper())
            looper.idleFor(Duration.ofSeconds(5))
            assertTrue(ATSDK.shownInterstitials.isEmpty()) // under 5 s of use so far
            Thread.sleep(5_000)
            looper.idleFor(Duration.ofSeconds(5)) // due: one is loaded
            looper.idleFor(Duration.ofSeconds(5)) // and shown
            assertEquals(listOf("global_scheduler"), ATSDK.shownInterstitials)
            looper.idleFor(Duration.ofSeconds(5)) // the interval starts again
            assertEquals(1, ATSDK.shownInterstitials.size)
        } finally {
            ATSDK.testFill(false)
        }
    }
}
