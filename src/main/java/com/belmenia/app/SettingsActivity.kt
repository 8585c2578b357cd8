package com.belmenia.app

import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.settings.AppConfigHelper

/**
 * The player settings the app keeps: normal playback speed and long-press speed (the player's own choices).
 */
class SettingsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        findViewById<TextView>(R.id.settings_back).setOnClickListener { finish() }
        bind(findViewById(R.id.settings_normal_speed), SPEEDS, AppConfigHelper.getNormalPlaybackSpeed(this)) {
            AppConfigHelper.setNormalPlaybackSpeed(this, it)
        }
        bind(findViewById(R.id.settings_long_press_speed), SPEEDS, AppConfigHelper.getLongPressSpeed(this)) {
            AppConfigHelper.setLongPressSpeed(this, it)
        }
    }

    private fun bind(group: RadioGroup, speeds: List<Float>, current: Float, save: (Float) -> Unit) {
        speeds.forEach { speed ->
            group.addView(RadioButton(this).apply {
                id = android.view.View.generateViewId()
                text = "${speed}x"
                isChecked = speed == current
                setOnClickListener { save(speed) }
            })
        }
    }

    companion object {
        private val SPEEDS = listOf(0.5f, 1.0f, 1.5f, 2.0f, 3.0f, 4.0f)
    }
}
