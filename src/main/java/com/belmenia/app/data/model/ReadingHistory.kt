/*
 * Holds one manga's reading progress and display fields as an immutable record that Android can
 * pass between components in a Parcel. updateProgress yields a new copy with a fresh timestamp,
 * and the companion factories build a record from a Manga stamped with the current time.
 * writeToParcel and Creator must keep the same field order, and toMangaItem turns the record back
 * into a MangaItem for display.
 */
package com.belmenia.app.data.model

import android.os.Parcel
import android.os.Parcelable

import com.belmenia.app.data.MangaItem

/**
 * 阅读历史记录数据模型
 */
data class ReadingHistory(
    val manhuaid: Int,                // 漫画ID
    val manhuaming: String,           // 漫画名称
    val zuozhe: String,              // 作者
    val fengmiantu: String,          // 封面图片
    val zhuangtai: String,           // 状态
    val description: String,         // 简介
    val fenlei: String,              // 分类
    val currentChapterIndex: Int,     // 当前阅读章节索引
    val currentChapterTitle: String,  // 当前阅读章节标题
    val lastReadTime: Long,          // 最后阅读时间
    val totalChapters: Int = 0,      // 总章节数
    val updatedtime: String = ""  // 更新时间
) : Parcelable {
    
    /**
     * Returns 0 because the record holds only ints, longs and strings, with no file descriptors to
     * flag.
     */
    override fun describeContents(): Int {
        return 0
    }
    
    /**
     * 更新阅读进度
     */
    fun updateProgress(
        chapterIndex: Int,
        chapterTitle: String
    ): ReadingHistory {
        // copy leaves the receiver untouched and keeps every other field, such as totalChapters,
        // so callers must store the returned value; lastReadTime becomes the current wall-clock
        // time in milliseconds.
        return copy(
            currentChapterIndex = chapterIndex,
            currentChapterTitle = chapterTitle,
            lastReadTime = System.currentTimeMillis()
        )
    }
    
    /**
     * 转换为 MangaItem 用于显示
     */
    fun toMangaItem(): MangaItem {
        // currentChapterIndex, lastReadTime and totalChapters are not passed, so they are lost in
        // the MangaItem; the remaining slots get null or an empty string.
        return MangaItem(
            manhuaid,
            manhuaming,
            null,
            zuozhe,
            "",
            fengmiantu,
            updatedtime,
            zhuangtai,
            description,
            currentChapterTitle,
            fenlei,
            null,
            null,
            null,
            null,
            null,
            null,
            null,
            ""
        )
    }
    
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            // Fields are written in declaration order, and createFromParcel reads them back in
            // exactly this order, so changing one side alone shifts every later value.
            writeInt(manhuaid)
            writeString(manhuaming)
            writeString(zuozhe)
            writeString(fengmiantu)
            writeString(zhuangtai)
            writeString(description)
            writeString(fenlei)
            writeInt(currentChapterIndex)
            writeString(currentChapterTitle)
            writeLong(lastReadTime)
            writeInt(totalChapters)
            writeString(updatedtime)
        }
    }
    
    /**
     * Each readString is forced non-null with !!, so a Parcel carrying a null string in any of
     * these slots throws instead of producing a record.
     */
    class Creator : Parcelable.Creator<ReadingHistory> {
        override fun createFromParcel(parcel: Parcel): ReadingHistory {
            return ReadingHistory(
                manhuaid = parcel.readInt(),
                manhuaming = parcel.readString()!!,
                zuozhe = parcel.readString()!!,
                fengmiantu = parcel.readString()!!,
                zhuangtai = parcel.readString()!!,
                description = parcel.readString()!!,
                fenlei = parcel.readString()!!,
                currentChapterIndex = parcel.readInt(),
                currentChapterTitle = parcel.readString()!!,
                lastReadTime = parcel.readLong(),
                totalChapters = parcel.readInt(),
                updatedtime = parcel.readString()!!
            )
        }
        
        /**
         * Gives an array of the requested size filled with nulls, for the framework to fill.
         */
        override fun newArray(size: Int): Array<ReadingHistory?> {
            return arrayOfNulls(size)
        }
    }
    
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReadingHistory> = Creator()
        
        /**
         * 从 Manga 和章节信息创建阅读历史
         */
        fun fromManga(
            manga: Manga,
            currentChapterIndex: Int,
            chapterTitle: String,
            totalChapters: Int = 0
        ): ReadingHistory {
            // Copies the Manga fields straight across; totalChapters stays 0 unless given.
            return ReadingHistory(
                manhuaid = manga.manhuaid,
                manhuaming = manga.manhuaming,
                zuozhe = manga.zuozhe,
                fengmiantu = manga.fengmiantu,
                zhuangtai = manga.zhuangtai,
                description = manga.description,
                fenlei = manga.fenlei,
                currentChapterIndex = currentChapterIndex,
                currentChapterTitle = chapterTitle,
                lastReadTime = System.currentTimeMillis(),
                totalChapters = totalChapters,
                updatedtime = manga.updatedtime
            )
        }
        
        /**
         * 从 Manga 和章节信息创建阅读历史，缺失的字段以空字符串代替
         */
        fun fromMangaAndChapter(
            manga: Manga,
            currentChapterIndex: Int,
            chapterTitle: String,
            totalChapters: Int = 0
        ): ReadingHistory {
            // Same as fromManga, except each string field from the Manga goes through ?: "", so a
            // null there becomes an empty string instead of reaching the non-null constructor
            // parameter.
            return ReadingHistory(
                manhuaid = manga.manhuaid,
                manhuaming = manga.manhuaming ?: "",
                zuozhe = manga.zuozhe ?: "",
                fengmiantu = manga.fengmiantu ?: "",
                zhuangtai = manga.zhuangtai ?: "",
                description = manga.description ?: "",
                fenlei = manga.fenlei ?: "",
                currentChapterIndex = currentChapterIndex,
                currentChapterTitle = chapterTitle,
                lastReadTime = System.currentTimeMillis(),
                totalChapters = totalChapters,
                updatedtime = manga.updatedtime ?: ""
            )
        }
    }
}
