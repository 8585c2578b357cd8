/*
 * Runs a daily screen where the user watches one rewarded video for each of five buttons to earn
 * ad-free status for the rest of that day. The completion of button i is held in
 * completedButtons[i] and in the preference key button_i_completed. resetIfNewDay clears all five
 * flags when the stored date is not today. When the last button completes, the screen writes the
 * ad-free flag and the date, broadcasts the change and closes.
 */
package com.belmenia.app

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import app.settings.AppConfigHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AdFreeActivity : AppCompatActivity() {

    // 按钮完成状态数组
    private val completedButtons = BooleanArray(5) { false }

    // 上次重置日期
    private var lastResetDate = ""

    // SharedPreferences
    private lateinit var adButtonPrefs: SharedPreferences

    // 按钮视图引用
    private lateinit var adButtons: Array<TextView>
    private lateinit var adButtonCards: Array<CardView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a)

        setupWindow()
        setupInsets()

        // 渠道过滤
        val adFreeChannels = AppConfigHelper.getAdFreeChannel(this).split(",").map { it.trim() }
        // The SDK is skipped only when the trimmed channel list contains this channel and the
        // version list also contains 1.0.0.
        if ("baidutuiguang" in adFreeChannels) {
            val adFreeVersions = AppConfigHelper.getAdFreeVersion(this).split(",").map { it.trim() }
            if ("1.0.0" !in adFreeVersions) {
                AdManager.getInstance().initSdk(this)
            }
        } else {
            AdManager.getInstance().initSdk(this)
        }

        // 预加载激励视频广告
        AdManager.getInstance().loadRewardVideo(this)

        // 初始化 SharedPreferences
        adButtonPrefs = getSharedPreferences("ad_button_prefs", MODE_PRIVATE)

        // 检查并重置每日按钮状态
        resetIfNewDay()
        // This runs after the reset, so on a new day it reads back the false values just written,
        // and on the same day it restores earlier progress.
        loadButtonState()

        // Views are set up last because restoreButtonStates reads the completedButtons array
        // loaded above.
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        AdManager.getInstance().clearInterstitial()
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.N).setOnClickListener { onCloseClicked() }
        findViewById<CardView>(R.id.H).setOnClickListener { onEmptyClick() }

        adButtons = arrayOf(
            findViewById(R.id.a),
            findViewById(R.id.c),
            findViewById(R.id.e),
            findViewById(R.id.g),
            findViewById(R.id.i)
        )

        adButtonCards = arrayOf(
            findViewById(R.id.b),
            findViewById(R.id.d),
            findViewById(R.id.f),
            findViewById(R.id.h),
            findViewById(R.id.j)
        )

        // Each listener keeps its own index, so tapping the third button calls
        // onAdButtonClicked(2).
        adButtons.forEachIndexed { index, button ->
            button.setOnClickListener { onAdButtonClicked(index) }
        }

        restoreButtonStates()
    }

    /**
     * 检查所有按钮是否完成
     */
    private fun checkAllCompleted() {
        val allCompleted = completedButtons.all { it }
        if (allCompleted) {
            val sharedPref = getSharedPreferences("ad_free_prefs", MODE_PRIVATE)
            // Ad-free lasts the day it was earned: the readers compare ad_free_date with today.
            sharedPref.edit().putBoolean("is_ad_free_today", true).putString("ad_free_date", SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())).apply()

            val intent = Intent("com.belmenia.app.AD_FREE_STATUS_CHANGED")
            intent.putExtra("is_ad_free", true)
            sendBroadcast(intent)

            finish()
        }

    }

    private fun resetIfNewDay() {
        // Dates are compared as yyyy-MM-dd strings, so any change of calendar day counts as a new
        // day.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // A missing key gives a value that matches no formatted date, so the first launch also
        // resets.
        lastResetDate = adButtonPrefs.getString("last_reset_date", "") ?: ""

        if (lastResetDate != today) {
            val editor = adButtonPrefs.edit()
            for (i in 0..4) {
                editor.putBoolean("button_${i}_completed", false)
                completedButtons[i] = false
            }
            editor.putString("last_reset_date", today).apply()
            lastResetDate = today
        }
    }

    private fun loadButtonState() {
        for (i in 0..4) {
            val key = "button_${i}_completed"
            completedButtons[i] =  adButtonPrefs.getBoolean(key, false)
        }
    }

    /**
     * Saves the flag first, then applies the same greyed look that restoreButtonStates uses, then
     * checks whether this was the last of the five.
     */
    private fun markButtonCompleted(index: Int) {
        completedButtons[index] = true
        adButtonPrefs.edit().putBoolean("button_${index}_completed", true).apply()

        val button = adButtons[index]
        button.text = "已完成"
        button.isClickable = false
        button.isFocusable = false
        adButtonCards[index].setCardBackgroundColor(
            ContextCompat.getColor(this, android.R.color.darker_gray)
        )

        // 每次下完成一个检查
        checkAllCompleted()
    }

    private fun setupWindow() {
        window.statusBarColor = Color.TRANSPARENT
        // Content draws behind the status bar, and setupInsets then pushes the root view down by
        // the bar height.
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }

    private fun setupInsets() {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.e4)) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only the top padding follows the inset, so a 24px status bar gives 24px of top
            // padding, and returning the insets lets child views see them too.
            view.setPadding(view.paddingLeft, insets.top, view.paddingRight, view.paddingBottom)
            windowInsets
        }
    }

    private fun onCloseClicked() {
        finish()
    }

    private fun onEmptyClick() {}

    private fun onAdButtonClicked(index: Int) {
        if (!completedButtons[index]) {
            showRewardedAd(index)
        }
    }

    private fun showRewardedAd(buttonIndex: Int) {
        // Placement names are one-based, so button index 0 reports ad_free_button_1.
        val buttonId = buttonIndex + 1
        val adManager = AdManager.getInstance()

        // If no video is ready, the tap only starts a load and shows nothing, so the user has to
        // tap again.
        if (adManager.isRewardVideoReady()) {
            val popped = adManager.showRewardVideo(this, "ad_free_button_$buttonId") { isSuccess ->
                if (isSuccess) {
                    markButtonCompleted(buttonIndex) // 看完广告就检查（markButtonCompleted 内）
                }
            }
            // After a video is shown, the next one is loaded at once so the following button has
            // one ready.
            if (popped) {
                AdManager.getInstance().loadRewardVideo(this)
            }
        } else {
            adManager.loadRewardVideo(this)
        }
    }

    /**
     * Applies the completed look to buttons that are already done, without saving or checking
     * completion again.
     */
    private fun restoreButtonStates() {
        for (i in 0..4) {
            if (completedButtons[i]) {
                val button = adButtons[i]
                button.text = "已完成"
                button.isClickable = false
                button.isFocusable = false
                adButtonCards[i].setCardBackgroundColor(
                    ContextCompat.getColor(this, android.R.color.darker_gray)
                )
            }
        }
    }

    companion object
}
