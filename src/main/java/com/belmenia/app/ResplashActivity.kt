package com.belmenia.app

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity

/**
 * Shown after a long stay in the background (AppLifecycleTracker): a splash ad, then back to where the user was.
 */
class ResplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        setContentView(container)
        AdManager.instance.loadSplashAd(this)
        // The ad loads asynchronously: show it (or go back, when none filled) a moment later.
        container.postDelayed({
            if (!isFinishing) AdManager.instance.showSplashAd(this, container) { if (!isFinishing) finish() }
        }, 1000)
    }
}
