/*
 * Holds URL and text settings parsed from JSON by Gson, each property filled from the key in its
 * @SerializedName, so renaming a property keeps parsing intact while editing an annotation string
 * changes the key read.
 */
package com.belmenia.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is a string defaulting to empty, which gives the class a no-argument constructor, so
 * absent keys stay empty.
 */
data class ApiUrlConfig(
    @SerializedName("latestApkURL") val apkUrl: String = "",
    @SerializedName("officialWebsite") val appGuangwang: String = "",
    @SerializedName("beifenyuming") val backupDomain: String = "",
    @SerializedName("resourceURL") val coverImageUrl: String = "",
    @SerializedName("huiyuanurl") val memberUrl: String = "",
    @SerializedName("lunbotuurl") val bannerUrl: String = "",
    @SerializedName("manhuatuurl") val mangaImageUrl: String = "",
    @SerializedName("otherURL") val otherUrl: String = "",
    @SerializedName("tuerror") val imageError: String = "",
    @SerializedName("latestVersion") val latestVersion: String = "",
    @SerializedName("notice") val notice: String = "",
    @SerializedName("feedbackURL") val feedbackURL: String = "",
    @SerializedName("adFreeVersion") val adFreeVersion: String = "",
    @SerializedName("adFreeChannel") val adFreeChannel: String = "",
    @SerializedName("textURL") val textUrl: String = ""
)
