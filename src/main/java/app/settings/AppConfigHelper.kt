/*
 * Exposes the app's configuration as plain values by reading the data object held by the instance
 * that RankingRepository.getInstance returns for the given context. Each accessor walks a nullable
 * chain and falls back to "" or 0, so callers never receive null. Category, text, cache and
 * item-count values, along with listener registration and refresh, are forwarded to that
 * repository unchanged. Two player speeds are stored separately in the "player_prefs" shared
 * preferences, and a copy is kept in memory so later reads skip disk.
 */
package app.settings

import android.content.Context
import app.startup.RankingRepository
import com.belmenia.app.data.model.AppConfigData
import com.belmenia.app.data.model.FilterConfig

object AppConfigHelper {
    /**
     * Both fields stay null until the first get or set of that speed; after that, the matching
     * getter returns the cached value and never reads the preferences again.
     */
    private var longPressSpeed: Float? = null
    private var normalPlaybackSpeed: Float? = null

    /**
     * 获取配置 Store 实例
     */
    fun getConfigStore(context: Context): RankingRepository {
        // No instance is kept here, so every accessor looks up the repository again through
        // getInstance.
        return RankingRepository.getInstance(context)
    }

    /**
     * 获取完整配置
     */
    fun getConfigData(context: Context): AppConfigData? {
        return getConfigStore(context).appConfigData
    }

    // ==================== 便捷获取方法 ====================

    fun getApkUrl(context: Context): String {
        // A missing config, a missing apiUrl or a null field all collapse to "", so callers must
        // treat an empty string as "not configured".
        return getConfigData(context)?.apiUrl?.apkUrl ?: ""
    }

    fun getAppGuangwang(context: Context): String {
        return getConfigData(context)?.apiUrl?.appGuangwang ?: ""
    }

    fun getOtherUrl(context: Context): String {
        return getConfigData(context)?.apiUrl?.otherUrl ?: ""
    }

    fun getNotice(context: Context): String {
        return getConfigData(context)?.apiUrl?.notice ?: ""
    }

    fun getBackupDomain(context: Context): String {
        return getConfigData(context)?.apiUrl?.backupDomain ?: ""
    }

    fun getTextUrl(context: Context): String {
        return getConfigData(context)?.apiUrl?.textUrl ?: ""
    }


    fun getCoverImageUrl(context: Context): String {
        return getConfigData(context)?.apiUrl?.coverImageUrl ?: ""
    }



    fun getAdFreeChannel(context: Context): String {
        return getConfigData(context)?.apiUrl?.adFreeChannel ?: ""
    }

    fun getAdFreeVersion(context: Context): String {
        return getConfigData(context)?.apiUrl?.adFreeVersion ?: ""
    }

    fun getFeedbackUrl(context: Context): String {
        return getConfigData(context)?.apiUrl?.feedbackURL ?: ""
    }

    fun getSplashAdCount(context: Context): Int {
        // The advertisement counts default to 0 when advertisementConfig is absent, so a 0 result
        // cannot tell "disabled" apart from "not loaded".
        return getConfigStore(context).advertisementConfig?.splash ?: 0
    }

    fun getRewardVideoAdCount(context: Context): Int {
        return getConfigStore(context).advertisementConfig?.rewardVideo ?: 0
    }

    fun getInterstitialAdCount(context: Context): Int {
        return getConfigStore(context).advertisementConfig?.interstitial ?: 0
    }

    fun getNativeAdCount(context: Context): Int {
        return getConfigStore(context).advertisementConfig?.native ?: 0
    }

    fun getPlayViewPeriods(context: Context): String {
        return getConfigStore(context).advertisementConfig?.playViewEveryTimePeriods ?: ""
    }

    fun getCategoryList(context: Context): List<FilterConfig> {
        return getConfigStore(context).filterConfigs()
    }

    fun getCategoryNames(context: Context): List<String> {
        return getConfigStore(context).categoryNames()
    }

    fun getDefaultText(context: Context): String {
        return getConfigStore(context).defaultText()
    }

    fun getCacheMaxAgeSeconds(context: Context): Int {
        return getConfigStore(context).cacheMaxAgeSeconds()
    }

    fun getItemCount(context: Context): Int {
        return getConfigStore(context).itemCount()
    }

    /**
     * The folder is the id modulo 100; for example, id 12345 gives
     * "<cover>/vc/api/assets/photo/cover/45/12345.webp". Kotlin's % keeps the sign, so -123 gives
     * folder -23, and an empty cover URL leaves a path that starts with "/vc".
     */
    fun getPhotoCoverUrl(context: Context,photoId: Int): String {
        val lastTwoDigits = photoId % 100
        val coverImageUrl = getCoverImageUrl(context)
        return "$coverImageUrl/vc/api/assets/photo/cover/$lastTwoDigits/$photoId.webp"
    }

    fun setNormalPlaybackSpeed(context: Context, speed: Float) {
        // The cache is updated before the write, so the next getter call sees the new value at
        // once. commit() writes synchronously and blocks the calling thread until the preferences
        // are on disk.
        normalPlaybackSpeed = speed
        context.applicationContext
            . getSharedPreferences("player_prefs", Context.MODE_PRIVATE)
            .edit()
            .putFloat("normal_playback_speed", speed)
            .commit()
    }

    fun getNormalPlaybackSpeed( context: Context): Float {
        // A cached value wins; otherwise the stored value, or 1.0f if none was saved, is read once
        // and cached.
        return normalPlaybackSpeed ?: run {
            val speed = context.applicationContext
                .getSharedPreferences("player_prefs", Context.MODE_PRIVATE)
                .getFloat("normal_playback_speed", 1.0f)
            normalPlaybackSpeed = speed
            speed
        }
    }

    fun setLongPressSpeed(context: Context, speed: Float) {
        longPressSpeed = speed
        context.applicationContext
            . getSharedPreferences("player_prefs", Context.MODE_PRIVATE)
            .edit()
            .putFloat("long_press_speed", speed)
            .commit()
    }

    fun getLongPressSpeed( context: Context): Float {
        // Works like the normal-speed getter, but the default is 2.0f when nothing has been saved.
        return longPressSpeed ?: run {
            val speed = context.applicationContext
                .getSharedPreferences("player_prefs", Context.MODE_PRIVATE)
                .getFloat("long_press_speed", 2.0f)
            longPressSpeed = speed
            speed
        }
    }


    // ==================== 监听相关 ====================

    fun addListener(context: Context, listener: (AppConfigData?) -> Unit) {
        // Registration and removal are delegated directly, so how listeners are matched and
        // notified is decided by the repository.
        getConfigStore(context).addListener(listener)
    }

    fun removeListener(context: Context, listener: (AppConfigData?) -> Unit) {
        getConfigStore(context).removeListener(listener)
    }

    fun refresh(context: Context) {
        getConfigStore(context).refresh()
    }
}
