/*
 * Groups recommended MangaItem lists by category, with one nullable list per property. getAllManga
 * flattens them in a fixed order, and getMangaByCategory picks one list by substring match; both
 * treat a missing list as empty.
 */
package com.belmenia.app.data.model

import com.belmenia.app.data.MangaItem

/**
 * 推荐响应数据模型
 */
data class RecommendResponse(
    val 修真: List<MangaItem>? = null,
    val 其他: List<MangaItem>? = null,
    val 热血: List<MangaItem>? = null,
    val 玄幻: List<MangaItem>? = null,
    val 穿越: List<MangaItem>? = null,
    val 恋爱: List<MangaItem>? = null,
    val 校园: List<MangaItem>? = null,
    val 搞笑: List<MangaItem>? = null,
    val 冒险: List<MangaItem>? = null,
    val 悬疑: List<MangaItem>? = null
) {
    /**
     * 获取所有漫画
     */
    fun getAllManga(): List<MangaItem> {
        val allManga = mutableListOf<MangaItem>()

        // Lists are appended in property order, with 其他 second; null lists are skipped. An item
        // present in two lists appears twice, and all-null input yields an empty list.
        修真?.let { allManga.addAll(it) }
        其他?.let { allManga.addAll(it) }
        热血?.let { allManga.addAll(it) }
        玄幻?.let { allManga.addAll(it) }
        穿越?.let { allManga.addAll(it) }
        恋爱?.let { allManga.addAll(it) }
        校园?.let { allManga.addAll(it) }
        搞笑?.let { allManga.addAll(it) }
        冒险?.let { allManga.addAll(it) }
        悬疑?.let { allManga.addAll(it) }

        return allManga
    }

    /**
     * 根据分类获取漫画，未匹配的分类返回"其他"
     */
    fun getMangaByCategory(category: String): List<MangaItem> {
        // Checks run top to bottom and the first substring hit wins, so "热血冒险" returns 热血. An
        // empty or unmatched category falls through to 其他.
        return when {
            category.contains("修真") -> 修真 ?: emptyList()
            category.contains("热血") -> 热血 ?: emptyList()
            category.contains("玄幻") -> 玄幻 ?: emptyList()
            category.contains("穿越") -> 穿越 ?: emptyList()
            category.contains("恋爱") -> 恋爱 ?: emptyList()
            category.contains("校园") -> 校园 ?: emptyList()
            category.contains("搞笑") -> 搞笑 ?: emptyList()
            category.contains("冒险") -> 冒险 ?: emptyList()
            category.contains("悬疑") -> 悬疑 ?: emptyList()
            else -> 其他 ?: emptyList()
        }
    }
}
