/*
 * Holds a channel string and four string lists (sort, type, region, year) that Gson maps from
 * matching JSON keys. Each one defaults to empty.
 */
package com.belmenia.app.data.model

import com.google.gson.annotations.SerializedName

data class FilterConfig(
    @SerializedName("channel")
    val channel: String = "",
    @SerializedName("sort")
    val sort: List<String> = emptyList(),
    @SerializedName("type")
    val type: List<String> = emptyList(),
    @SerializedName("region")
    val region: List<String> = emptyList(),
    @SerializedName("year")
    val year: List<String> = emptyList()
)
