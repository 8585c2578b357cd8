/*
 * Wraps one ad SDK for splash, interstitial, reward video, native and banner ads behind a single
 * lazily created instance. Callers run initSdk first, and most load and show methods return early
 * or return false until that flag is set; loadInterstitial and shouldShowInterstitial do not check
 * it. Each ad type follows the same pattern: a load method creates the SDK object once and
 * requests an ad, listeners built here react to SDK events by reloading, timing or firing stored
 * callbacks, and show methods check readiness first. Interstitials are also gated by online time
 * since the last resetTimers, minus time spent in shown interstitials and in marked pauses,
 * compared with a configured threshold in seconds. releaseAds drops every held ad object so the
 * next load builds fresh ones.
 */
package com.belmenia.app

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import app.settings.AppConfigHelper
import com.anythink.banner.api.ATBannerView
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATSDK
import com.anythink.core.api.AdError
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.interstitial.api.ATInterstitialListener
import com.anythink.nativead.api.ATNative
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeDislikeListener
import com.anythink.nativead.api.ATNativeEventListener
import com.anythink.nativead.api.ATNativeNetworkListener
import com.anythink.nativead.api.NativeAd
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoListener
import com.anythink.splashad.api.ATSplashAd
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashAdListener

/**
 * 广告管理：闪屏、插屏、激励视频、原生与 Banner 广告。
 */
class AdManager private constructor() {

    /**
     * Completion callback stored by showSplashAd; the splash listener calls it on dismissal, on a
     * no-ad error, on load timeout and on a load flagged as timed out.
     */
    private var splashAd: ATSplashAd? = null
    private var splashCallback: (() -> Unit)? = null
    private var nativeLoader: ATNative? = null
    private var bannerView: ATBannerView? = null
    private var interstitialAd: ATInterstitial? = null
    private var rewardVideoAd: ATRewardVideoAd? = null
    /**
     * Set by showRewardVideo, called with true from onReward, and cleared on close or when a show
     * does not start.
     */
    private var rewardCallback: ((Boolean) -> Unit)? = null
    /**
     * Non-null only between markPauseStart and markPauseEnd; shouldShowInterstitial counts an open
     * pause up to the current time.
     */
    private var pauseStartMillis: Long? = null
    /**
     * Sum of closed pauses since the last resetTimers.
     */
    private var pausedTotalMillis: Long = 0L
    /**
     * Non-null while an interstitial is on screen; shouldShowInterstitial refuses another
     * interstitial while it is set.
     */
    private var interstitialShowStart: Long? = null
    /**
     * Sum of interstitial display durations since the last resetTimers, subtracted from online
     * time.
     */
    private var interstitialTotalMillis: Long = 0L

    /**
     * Volatile so a change made on one thread is seen by showInterstitial on another; while true,
     * only calls that pass a scenario can show.
     */
    @Volatile
    private var interstitialBlocked: Boolean = false
    private var sdkInitialized: Boolean = false
    /**
     * The native ad currently bound to a view; it is destroyed when replaced in renderNativeAd or
     * in releaseNative.
     */
    private var nativeAd: NativeAd? = null

    /** 闪屏广告是否已就绪 */
    fun isSplashReady(): Boolean = splashAd?.isAdReady() == true

    /** 重置当前在线时长计时窗口（用于变现规则判定）。 */
    fun resetTimers() {
        // Only the window start and the two totals are reset; an open pause or a showing
        // interstitial keeps its own start time.
        lastResetMillis = System.currentTimeMillis()
        interstitialTotalMillis = 0L
        pausedTotalMillis = 0L
    }

    /** 标记暂停起点 */
    fun markPauseStart() {
        // A second call without markPauseEnd replaces the earlier start, so the time before it is
        // not counted.
        pauseStartMillis = System.currentTimeMillis()
    }

    /** 标记暂停结束并累计时长 */
    fun markPauseEnd() {
        // Example: a start at 10000 and an end at 13500 add 3500 ms; a zero or negative duration,
        // such as after a clock change, adds nothing.
        pauseStartMillis?.let { start ->
            val duration = System.currentTimeMillis() - start
            if (duration > 0) pausedTotalMillis += duration
        }
        // Clearing the start makes a repeated markPauseEnd add nothing.
        pauseStartMillis = null
    }

    /** SDK 是否已初始化 */
    fun isSdkInitialized(): Boolean = sdkInitialized

    /** 初始化聚合广告 SDK（仅一次） */
    fun initSdk(context: Context) {
        // If init throws, the flag stays false, so a later call tries again.
        if (sdkInitialized) return
        try {
            ATSDK.init(
                context,
                "YOUR_APP_ID",
                "YOUR_APP_KEY"
            )
            ATSDK.start()
            sdkInitialized = true
        } catch (_: Exception) {
            // 忽略初始化异常，避免影响 App 启动
        }
    }

    // ---------- 插屏广告 ----------

    private fun createInterstitialListener() = object : ATInterstitialListener {
        // A new listener is made for each interstitial object; its callbacks read and write this
        // manager's timing fields.
        override fun onInterstitialAdLoaded() {
            // 插屏广告加载成功
        }

        override fun onInterstitialAdLoadFail(error: AdError?) {
            // 插屏广告加载失败
            error?.getFullErrorInfo()
        }

        override fun onInterstitialAdClicked(adInfo: ATAdInfo?) {
            // 插屏广告被点击
        }

        // The show timestamp and the paused lifecycle monitor are undone in onInterstitialAdClose,
        // and the immediate load keeps a next ad ready.
        override fun onInterstitialAdShow(adInfo: ATAdInfo?) {
            // 插屏广告展示，开始计时
            interstitialShowStart = System.currentTimeMillis()
            // 暂停应用启动检测，避免广告期间误判
            try {
                com.belmenia.app.AppLifecycleTracker.pauseMonitoring()
            } catch (e: Exception) { /* 忽略 */ }
            // 展示后请求下一条广告
            interstitialAd?.load()
        }

        // Example: shown at 20000 and closed at 35000 adds 15000 ms to the interstitial total, so
        // that time is not counted as online time.
        override fun onInterstitialAdClose(adInfo: ATAdInfo?) {
            // 插屏广告关闭，回收展示时长（广告时长不计入应用使用时间）
            interstitialShowStart?.let { start ->
                val duration = System.currentTimeMillis() - start
                if (duration > 0) interstitialTotalMillis += duration
            }
            interstitialShowStart = null
            // 恢复应用启动检测
            try {
                com.belmenia.app.AppLifecycleTracker.resumeMonitoring()
            } catch (e: Exception) { /* 忽略 */ }
        }

        override fun onInterstitialAdVideoError(error: AdError?) {
            // 插屏广告播放失败
            error?.getFullErrorInfo()
        }

        override fun onInterstitialAdVideoStart(adInfo: ATAdInfo?) {
            // 插屏广告开始播放
        }

        override fun onInterstitialAdVideoEnd(adInfo: ATAdInfo?) {
            // 插屏广告播放完成
        }
    }

    /** 是否应展示插屏（由在线时长阈值判定） */
    fun shouldShowInterstitial(context: Context): Boolean {
        // While an interstitial is still showing, another is never allowed.
        if (interstitialShowStart != null) return false
        val triggerSeconds = AppConfigHelper.getInterstitialAdCount(context)
        // The config value is used as a threshold in seconds; zero turns interstitials off.
        if (triggerSeconds == 0) return false
        // Both lists are comma-separated and trimmed; the ad-free exit applies only when the
        // channel list has that entry and the version list has "1.0.0".
        val adFreeChannels = AppConfigHelper.getAdFreeChannel(context)
            .split(",")
            .map { it.trim() }
        val hitAdFreeChannel = adFreeChannels.contains("baidutuiguang")
        if (hitAdFreeChannel) {
            val adFreeVersions = AppConfigHelper.getAdFreeVersion(context)
                .split(",")
                .map { it.trim() }
            if (adFreeVersions.contains("1.0.0")) {
                return false
            }
        }
        // 在线时长（毫秒），扣除插屏展示与暂停时长
        val currentTime = System.currentTimeMillis()
        // A pause that is still open counts up to now, so online time does not grow during it.
        val currentPause = if (pauseStartMillis != null) {
            currentTime - pauseStartMillis!!
        } else 0L
        // Example: reset at 0, now 200000, interstitials 30000, closed pauses 40000 and an open
        // pause of 10000 give 120000 ms; the floor keeps the result from going negative.
        val onlineMillis = (currentTime - lastResetMillis - interstitialTotalMillis - pausedTotalMillis - currentPause).coerceAtLeast(0L)
        // Integer division truncates, so 119999 ms counts as 119 s and does not meet a threshold
        // of 120.
        return onlineMillis / 1000 >= triggerSeconds
    }

    /** 预加载插屏广告 */
    fun loadInterstitial(context: Context) {
        try {
            // The object and its listener are made once with the first context given; later calls
            // only request another ad.
            if (interstitialAd == null) {
                interstitialAd = ATInterstitial(context, "YOUR_INTERSTITIAL_PLACEMENT_ID").also {
                    it.setAdListener(createInterstitialListener())
                }
            }
            interstitialAd?.load()
        } catch (e: Exception) {
            // 忽略加载异常，避免影响主流程
        }
    }

    fun setInterstitialBlocked(blocked: Boolean) {
        interstitialBlocked = blocked
    }

    /** 展示插屏广告（被屏蔽时仅允许指定场景展示） */
    fun showInterstitial(activity: Activity, scenario: String? = null): Boolean {
        // When blocked, calls without a scenario are refused and calls with a scenario still go
        // through.
        if (interstitialBlocked && scenario == null) return false
        // Interstitials are never shown over VideoPlayerDetailActivity.
        if (activity is VideoPlayerDetailActivity) return false
        try {
            // An ad that is not ready returns false without starting a load; onInterstitialAdShow
            // or loadInterstitial must have requested one.
            if (interstitialAd?.isAdReady() == true) {
                if (scenario != null) {
                    interstitialAd?.show(activity, scenario)
                } else {
                    interstitialAd?.show(activity)
                }
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }

    /** 检查插屏广告是否已加载 */
    fun isInterstitialReady(): Boolean = interstitialAd?.isAdReady() ?: false

    // ---------- 激励视频广告 ----------

    /** 激励视频事件监听 */
    private fun createRewardVideoListener() = object : ATRewardVideoListener {
        override fun onRewardedVideoAdLoaded() {
            // 激励视频加载成功
        }

        override fun onRewardedVideoAdFailed(error: AdError?) {
            // 激励视频加载失败
            error?.getFullErrorInfo()
        }

        // The next ad is requested as soon as playback starts, so one can be ready for the next
        // show.
        override fun onRewardedVideoAdPlayStart(adInfo: ATAdInfo?) {
            // 激励视频开始播放，预加载下一条广告
            rewardVideoAd?.load()
        }

        override fun onRewardedVideoAdPlayEnd(adInfo: ATAdInfo?) {
            // 激励视频播放完成
        }

        override fun onRewardedVideoAdPlayFailed(error: AdError?, adInfo: ATAdInfo?) {
            // 激励视频播放失败
            error?.getFullErrorInfo()
        }

        // After close, a later onReward finds no callback and reports nothing.
        override fun onRewardedVideoAdClosed(adInfo: ATAdInfo?) {
            // 激励视频关闭
            rewardCallback = null
        }

        override fun onRewardedVideoAdPlayClicked(adInfo: ATAdInfo?) {
            // 激励视频被点击
        }

        // The callback only ever receives true; shows that fail or do not start clear it without
        // calling it, so callers learn of failure from showRewardVideo's return value.
        override fun onReward(adInfo: ATAdInfo?) {
            // 用户获得了奖励
            rewardCallback?.invoke(true)
        }
    }

    /** 预加载激励视频广告 */
    fun loadRewardVideo(context: Context) {
        if (!sdkInitialized) return
        try {
            if (rewardVideoAd == null) {
                rewardVideoAd = ATRewardVideoAd(context, "YOUR_REWARD_VIDEO_PLACEMENT_ID").also {
                    it.setAdListener(createRewardVideoListener())
                }
            }
            // The user id is rebuilt from the current time on each load, so it differs between
            // requests.
            val localExtra = HashMap<String, Any>().apply {
                put("user_id", "user_${System.currentTimeMillis()}")
                put("user_custom_data", "reward_video_data")
            }
            rewardVideoAd?.setLocalExtra(localExtra)
            rewardVideoAd?.load()
        } catch (e: Exception) {
            // 忽略加载异常
            e.message
        }
    }

    /** 展示激励视频广告
     * @param activity 用于展示广告的Activity
     * @param scenario 场景ID
     * @param onRewardGranted 用户获得奖励的回调
     * @return 是否成功显示广告
     */
    fun showRewardVideo(activity: Activity, scenario: String?, onRewardGranted: ((Boolean) -> Unit)?): Boolean {
        if (!sdkInitialized) return false
        // With no ad object, nothing is loaded here; loadRewardVideo must have run first.
        if (rewardVideoAd == null) return false
        try {
            // The callback is stored before show so that onReward can reach it.
            rewardCallback = onRewardGranted
            ATRewardVideoAd.entryAdScenario("YOUR_REWARD_VIDEO_PLACEMENT_ID", scenario)
            if (rewardVideoAd?.isAdReady() == true) {
                rewardVideoAd?.show(activity, scenario)
                return true
            } else {
                // When not ready, the callback is dropped and a new load is started, and false is
                // returned.
                rewardCallback = null
                loadRewardVideo(activity)
            }
        } catch (e: Exception) {
            // 忽略展示异常
            e.message
            rewardCallback = null
        }
        return false
    }

    /** 检查激励视频是否已加载 */
    fun isRewardVideoReady(): Boolean = rewardVideoAd?.isAdReady() == true

    // ---------- 原生广告 ----------

    private class NativeNetworkLoadListener : ATNativeNetworkListener {
        override fun onNativeAdLoaded() {}

        override fun onNativeAdLoadFail(adError: AdError?) { adError?.getFullErrorInfo() }
    }

    private class NativeEventListener : ATNativeEventListener {
        override fun onAdImpressed(nativeAdView: ATNativeAdView?, adInfo: ATAdInfo?) { adInfo?.toString() }

        override fun onAdClicked(nativeAdView: ATNativeAdView?, adInfo: ATAdInfo?) { adInfo?.toString() }

        override fun onAdVideoStart(nativeAdView: ATNativeAdView?) {}

        override fun onAdVideoEnd(nativeAdView: ATNativeAdView?) {}

        override fun onAdVideoProgress(nativeAdView: ATNativeAdView?, progress: Int) {}
    }

    /** 原生广告关闭按钮监听 */
    private class NativeDislikeListener : ATNativeDislikeListener() {
        override fun onAdCloseButtonClick(nativeAdView: ATNativeAdView?, adInfo: ATAdInfo?) {
        }
    }

    /**
     * The loader is made once with the first context and reused for every request.
     */
    private fun ensureNativeLoader(context: Context) {
        if (nativeLoader == null) {
            nativeLoader = ATNative(context, "YOUR_NATIVE_PLACEMENT_ID", NativeNetworkLoadListener())
        }
    }

    /** 刷新原生广告 */
    fun refreshNativeAd(context: Context, width: Int, height: Int) {
        // Refreshing is the same as a new load request with the given size.
        loadNativeAd(context, width, height)
    }

    /** 加载原生广告 */
    fun loadNativeAd(context: Context, width: Int, height: Int) {
        if (!sdkInitialized) return
        try {
            ensureNativeLoader(context)
            // The width and height travel with each request as local extras.
            val localExtra = HashMap<String, Any>().apply {
                put("key_width", width)
                put("key_height", height)
            }
            nativeLoader?.setLocalExtra(localExtra)
            nativeLoader?.makeAdRequest()
        } catch (e: Exception) {
            // 忽略加载异常
        }
    }

    /** 原生广告是否已就绪 */
    fun isNativeReady(): Boolean {
        // Returns false when the loader has not been created yet.
        val status = nativeLoader?.checkAdStatus()
        return status?.isReady() == true
    }

    /** 渲染原生广告 - 将广告内容渲染到指定的广告容器中 */
    fun renderNativeAd(nativeAdView: ATNativeAdView, scenario: String?): Boolean {
        if (!sdkInitialized) return false
        return try {
            // 开启场景化统计
            ATNative.entryAdScenario("YOUR_NATIVE_PLACEMENT_ID", scenario ?: "native_scene")
            val status = nativeLoader?.checkAdStatus()
            if (status?.isReady() == true) {
                // A null ad returns false even though the status reported ready.
                val ad = nativeLoader?.getNativeAd() ?: return false
                // 更换新广告，销毁旧广告
                nativeAd?.destory()
                nativeAd = ad
                ad.setNativeEventListener(NativeEventListener())
                ad.setDislikeCallbackListener(NativeDislikeListener())
                // Express ads are rendered into the container first; all ads are then prepared on
                // the same view.
                if (ad.isNativeExpress) {
                    // 模板渲染广告
                    ad.renderAdContainer(nativeAdView, null)
                }
                // 准备原生物料渲染到 UI
                ad.prepare(nativeAdView, null)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            // 忽略渲染异常
            false
        }
    }

    /** 释放原生广告 */
    fun releaseNative() {
        nativeAd?.destory()
        nativeAd = null
    }

    /** 释放所有广告资源 */
    fun releaseAds() {
        // Splash, loader and interstitial are only dropped, while banner and reward video get
        // their own cleanup; sdkInitialized stays true, so later loads rebuild objects.
        splashAd = null
        splashCallback = null
        releaseNative()
        nativeLoader = null
        destroyBanner()
        clearInterstitial()
        clearRewardVideo()
    }

    /** 加载闪屏广告 */
    fun loadSplashAd(context: Context) {
        if (!sdkInitialized) return
        try {
            // 加载超时时间 5000 毫秒
            splashAd = ATSplashAd(context, "YOUR_SPLASH_PLACEMENT_ID", createSplashListener(), 5000)
            splashAd?.loadAd()
        } catch (e: Exception) {
            // 忽略加载异常
        }
    }

    /** 闪屏广告 事件监听 */
    private fun createSplashListener() = object : ATSplashAdListener {
        // Only a load flagged as timed out calls the completion; a normal load waits for
        // showSplashAd.
        override fun onAdLoaded(isTimeout: Boolean) {
            if (isTimeout) splashCallback?.invoke()
        }

        override fun onNoAdError(adError: AdError?) {
            adError?.getFullErrorInfo()
            splashCallback?.invoke()
        }

        override fun onAdShow(adInfo: ATAdInfo?) {}

        override fun onAdClick(adInfo: ATAdInfo?) {}

        override fun onAdDismiss(adInfo: ATAdInfo?, splashAdExtraInfo: ATSplashAdExtraInfo?) {
            splashCallback?.invoke()
        }

        override fun onAdLoadTimeout() { splashCallback?.invoke() }
    }

    /** 展示闪屏广告 */
    fun showSplashAd(activity: Activity, container: ViewGroup, onFinished: () -> Unit) {
        // The callback is stored before the early returns; the not-ready one clears it again, so a
        // load still in progress that times out or fails later does not report a second time.
        splashCallback = onFinished
        if (!sdkInitialized) {
            onFinished()
            return
        }
        if (!isSplashReady()) {
            splashCallback = null
            onFinished()
            return
        }
        try {
            ATSplashAd.entryAdScenario("YOUR_SPLASH_PLACEMENT_ID", "splash_scene")
            splashAd?.show(activity, container, "splash_scene")
        } catch (e: Exception) {
            // If show throws, the completion is called directly so the caller can continue.
            onFinished()
        }
    }

    private fun destroyBanner() {
        // The view is removed from its parent before destroy; if the parent is not a ViewGroup,
        // removal is skipped.
        bannerView?.let { view ->
            try {
                view.parent?.let { parent ->
                    (parent as? ViewGroup)?.removeView(view)
                }
                view.destroy()
            } catch (e: Exception) {
                // 忽略销毁异常
            }
        }
        bannerView = null
    }

    fun clearInterstitial() {
        // Only the reference is dropped; the next loadInterstitial makes a new object with a new
        // listener.
        interstitialAd = null
    }

    private fun clearRewardVideo() {
        try {
            // The listener is detached before the reference is dropped; the next loadRewardVideo
            // builds a new object.
            rewardVideoAd?.setAdListener(null)
            rewardVideoAd = null
        } catch (e: Exception) {
            e.message
        }
    }

    companion object {
        /**
         * Starts when the manager is first used (the app's start), then set by resetTimers.
         */
        private var lastResetMillis: Long = System.currentTimeMillis()

        /**
         * The lazy delegate is synchronized by default, so only one instance is created; JvmStatic
         * gives Java callers a static getInstance.
         */
        @JvmStatic
        val instance: AdManager by lazy { AdManager() }

        /**
         * Renaming the JVM method avoids a clash with the static getInstance getter generated for
         * instance.
         */
        @JvmName("instanceFromKotlin")
        fun getInstance(): AdManager = instance
    }
}
