package com.belmenia.app.data.model

/**
 * One search hit.
 */
data class SearchResult(
    val manhuaid: Int,
    val manhuaming: String,
    val zuozhe: String,
    val fengmiantu: String,
    val updatedtime: String,
    val zhuangtai: String,
    val description: String,
    val newchapter: String,
    val fenlei: String,
    val createdtime: String,
    val tags: List<String>,
    val pageUrl: String,
    val sourceId: String,
    val sourceName: String,
    val score: String = ""
)
