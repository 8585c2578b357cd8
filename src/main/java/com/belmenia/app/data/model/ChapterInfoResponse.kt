/*
 * Holds the chapter list that Gson reads from the "chapter" key, or an empty list when the key is
 * missing.
 */
package com.belmenia.app.data.model

import com.google.gson.annotations.SerializedName

data class ChapterInfoResponse(
    @SerializedName("chapter")
    val chapters: List<ChapterInfo> = emptyList()
)
