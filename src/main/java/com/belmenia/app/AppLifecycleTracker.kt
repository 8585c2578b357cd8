/*
 * Tracks which activity is in front and when the whole process goes to background or foreground,
 * and uses this for two things: a resume callback after a long background stay, and a coroutine
 * loop that tries to show an interstitial ad on a timer. Activity callbacks keep currentActivity
 * pointing at the last resumed activity, and the loop reads it. Process onStart may fire the
 * callback and then starts the loop. Process onStop records the stop time and cancels the loop.
 * register must run before any of this happens, and setCallback must be set before a return from
 * background for the callback to be received.
 */
package com.belmenia.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

object AppLifecycleTracker : Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    /**
     * Last resumed activity. It is cleared only when that same activity is destroyed, so while the
     * app is in background it can still point at a stopped activity.
     */
    private var currentActivity: Activity? = null
    /**
     * Wall-clock time of the last process stop. A value of 0 means no background stay is pending,
     * and onStart treats it that way.
     */
    private var stoppedAt: Long = 0
    private val RESPLASH_MS = 150000L
    private var inBackground = false
    private var isRegistered = false
    private var onResumeCallback: ((Boolean) -> Unit)? = null
    private var monitorJob: Job? = null
    private var monitoringPaused = false

    fun register(app: Application) {
        // Prevents adding the activity callbacks and the process observer a second time.
        if (isRegistered) return
        // If this throws, isRegistered stays false, so a later call tries again.
        try {
            app.registerActivityLifecycleCallbacks(this)
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
            isRegistered = true
        } catch (e: Exception) {
        }
    }

    /**
     * This only sets a flag that the loop checks on each tick; the job keeps running and is not
     * cancelled.
     */
    fun pauseMonitoring() { monitoringPaused = true }
    fun resumeMonitoring() { monitoringPaused = false }

    fun setCallback(cb: (Boolean) -> Unit) { onResumeCallback = cb }
    @JvmStatic
    fun getCurrentActivity(): Activity? = currentActivity
    @JvmStatic
    fun isMonitoringPaused(): Boolean = monitoringPaused

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) { currentActivity = activity }
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    /**
     * The comparison is needed because an older activity can be destroyed after a newer one has
     * resumed, and clearing unconditionally would drop the newer one.
     */
    override fun onActivityDestroyed(activity: Activity) { if (currentActivity == activity) currentActivity = null }

    fun getInstance(): AppLifecycleTracker = this

    fun isOnMainScreen(): Boolean {
        // A null current activity counts as not being on the main screen.
        val name = currentActivity?.javaClass?.simpleName ?: return false
        return name != "SplashActivity" && name != "ResplashActivity"
    }

    fun startMonitor() {
        // A non-null job means the loop is already running. stopMonitor sets it back to null, so
        // the next onStart launches a new loop.
        if (monitorJob != null) return
        // Sets AdManager's interstitial-blocked flag for as long as the loop runs; stopMonitor
        // clears it again.
        try { AdManager.getInstance().setInterstitialBlocked(true) } catch (e: Exception) {}
        // Every 5 seconds, try to show an interstitial on the current non-splash activity (on the
        // main thread: the ad SDK loads and shows from there)
        monitorJob = CoroutineScope(Dispatchers.Main).launch {
            while (isActive) {
                // The delay comes before any check, so the first attempt happens 5 seconds after
                // the loop starts.
                delay(5000)

                if (isMonitoringPaused()) continue
                val activity = getCurrentActivity() ?: continue
                val className = activity.javaClass.simpleName
                if (className == "SplashActivity" || className == "ResplashActivity") continue
                val canShow = try { AdManager.getInstance().shouldShowInterstitial(activity) } catch (e: Exception) { false }
                if (!canShow) continue

                val ready = try { AdManager.getInstance().isInterstitialReady() } catch (e: Exception) { false }
                // When no ad is ready, the loop only asks for a load and waits for a later tick;
                // it does not show anything on this pass.
                if (!ready) {
                    try { AdManager.getInstance().loadInterstitial(activity) } catch (e: Exception) {}
                    continue
                }

                val shown = try { AdManager.getInstance().showInterstitial(activity, "global_scheduler") } catch (e: Exception) { false }
                // After a successful show, the loop resets AdManager's timers and starts loading
                // the next ad for a later tick.
                if (shown) {
                    try {
                        AdManager.getInstance().resetTimers()
                        AdManager.getInstance().loadInterstitial(activity)
                    } catch (e: Exception) {}
                }
            }
        }
    }

    fun stopMonitor() {
        monitorJob?.cancel()
        monitorJob = null
        try { AdManager.getInstance().setInterstitialBlocked(false) } catch (e: Exception) {}
    }

    override fun onStart(owner: androidx.lifecycle.LifecycleOwner) {
        // Both conditions hold only after an onStop. On the first start of the process neither
        // holds, so the callback is not considered.
        if (inBackground && stoppedAt > 0) {
            val bgTime = System.currentTimeMillis() - stoppedAt
            // RESPLASH_MS is 150000 ms, or 2.5 minutes. A 3-minute background stay on a non-splash
            // screen invokes the callback with true, and a 1-minute stay does not.
            if (bgTime >= RESPLASH_MS && isOnMainScreen()) {
                onResumeCallback?.invoke(true)
            }
        }
        // Reset these so that a later onStart with no onStop in between does not measure from an
        // old stop time.
        inBackground = false
        stoppedAt = 0
        try { AdManager.getInstance().markPauseEnd() } catch (e: Exception) {}
        startMonitor()
    }

    override fun onStop(owner: androidx.lifecycle.LifecycleOwner) {
        stoppedAt = System.currentTimeMillis()
        inBackground = true
        try { AdManager.getInstance().markPauseStart() } catch (e: Exception) {}
        stopMonitor()
    }
}
