/*
 * Pairs a chapter response with the time it was stored, so expiry can be checked.
 */
package com.belmenia.app.data.model

/**
 * 缓存的章节信息
 */
data class CachedChapterInfo(
    val data: ChapterInfoResponse,
    val cacheTime: Long = System.currentTimeMillis()
) {
    fun isExpired(): Boolean {
        val cacheExpireTime = 10 * 60 * 1000L // 10分钟
        // The check is strictly greater, so an entry exactly ten minutes old still counts as
        // fresh.
        return System.currentTimeMillis() - cacheTime > cacheExpireTime
    }
}
