package com.belmenia.app

import android.app.Application
import android.content.Intent

/**
 * The app's Application: tracks the activities and the process lifecycle, and shows a splash ad again
 * when the app returns from a long stay in the background.
 */
class BelmeniaApp : Application() {
    override fun onCreate() {
        super.onCreate()
        AppLifecycleTracker.register(this)
        AppLifecycleTracker.setCallback {
            startActivity(Intent(this, ResplashActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
