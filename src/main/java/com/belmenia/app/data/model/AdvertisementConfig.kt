/*
 * Holds advertising settings parsed by Gson, each property filled from the JSON key in its
 * @SerializedName rather than from its own name; only playViewEveryTimePeriods is a string.
 */
package com.belmenia.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a key missing from the JSON leaves 0 or an empty string.
 */
data class AdvertisementConfig(
    @SerializedName("appName") val appName: String = "",
    @SerializedName("appid") val appId: Int = 0,
    @SerializedName("chaping") val interstitial: Int = 0,
    @SerializedName("gid") val gid: Int = 0,
    @SerializedName("jilishiping") val rewardVideo: Int = 0,
    @SerializedName("jilishipingcishu") val rewardVideoCount: Int = 0,
    @SerializedName("kaiping") val splash: Int = 0,
    @SerializedName("lunbotu") val native: Int = 0,
    @SerializedName("zhangjiexia") val banner: Int = 0,
    @SerializedName("playViewEveryTimePeriods") val playViewEveryTimePeriods: String = "",
    @SerializedName("zhangjiezhong") val chapterMiddle: Int = 0
)
