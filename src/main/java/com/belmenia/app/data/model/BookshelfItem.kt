/*
 * Holds one manga saved on the bookshelf; it is Serializable so it can be passed whole. Items are
 * first built from a Manga, and reading progress is then recorded by creating a modified copy,
 * since every field is read-only.
 */
package com.belmenia.app.data.model

import java.io.Serializable

/**
 * 书架漫画项模型
 */
data class BookshelfItem(
    val mangaId: String,
    val mangaTitle: String,
    val mangaCover: String,
    val addedTime: Long,
    val lastReadTime: Long = 0,
    val lastReadChapter: String = "",
    val mangaUpdatedTime: String = "",
    val mangaRegion: String = "",
    val mangaStatus: String = "",
    val mangaDescription: String = ""
) : Serializable {
    
    companion object {
        /**
         * 从Manga对象创建BookshelfItem
         */
        fun fromManga(manga: Manga): BookshelfItem {
            // The numeric id is turned into a string, addedTime takes the current clock, and
            // lastReadTime stays 0 and lastReadChapter stays empty until updateLastRead runs;
            // mangaRegion is taken from zuozhe.
            return BookshelfItem(
                mangaId = manga.manhuaid.toString(),
                mangaTitle = manga.manhuaming,
                mangaCover = manga.fengmiantu,
                addedTime = System.currentTimeMillis(),
                mangaUpdatedTime = manga.updatedtime,
                mangaRegion = manga.zuozhe,
                mangaStatus = manga.zhuangtai,
                mangaDescription = manga.description
            )
        }
        
        /**
         * 更新阅读进度
         */
        fun updateLastRead(item: BookshelfItem, chapterTitle: String): BookshelfItem {
            // The given item is left unchanged, so callers must keep the returned copy to hold the
            // new progress.
            return item.copy(
                lastReadTime = System.currentTimeMillis(),
                lastReadChapter = chapterTitle
            )
        }
    }
}
