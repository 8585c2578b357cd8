/*
 * Holds one module parsed from JSON by Gson, made of a module name, a title and a list of manga
 * items.
 */
package com.belmenia.app.data

import com.google.gson.annotations.SerializedName

data class ModuleData(
    @SerializedName("mokuaiming")
    val moduleName: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("data")
    val data: List<MangaItem>
)
