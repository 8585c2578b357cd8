package com.belmenia.app.data

/**
 * One loaded chapter of the continuous list that [MultiChapterContainer] holds.
 */
data class ChapterData(
    val globalChapterIndex: Int,
    val pageCount: Int,
    val isLoaded: Boolean = false,
    val loadProgress: Float = 0f
)
