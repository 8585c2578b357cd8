/*
 * Keeps a window of chapters for continuous reading and flattens them into one sequence of
 * positions. Each chapter takes pageCount + 2 slots: a title item, then its pages, then an end
 * item. The counting, lookup and position methods all walk the chapters in list order using that
 * same layout. Their results agree only while no chapter's pageCount changes between calls.
 * currentChapterIndex is an index into the list, and the removal methods shift it or clamp it.
 */
package com.belmenia.app.data

data class MultiChapterContainer(
    private val chapters: MutableList<ChapterData> = mutableListOf(),
    var currentChapterIndex: Int = 0
) {
    companion object {
        private const val TAG = "MultiChapterContainer"
        /**
         * This is a soft limit. appendChapter trims the list only when a later chapter is loaded,
         * so the list can hold more chapters than this.
         */
        private const val MAX_CHAPTERS = 5 // 最多保留5个章节
    }
    
    /**
     * 获取全局位置到章节和页面索引的映射
     */
    data class ItemInfo(val itemType: ItemType, val chapterIndex: Int, val pageIndex: Int = -1)
    
    /**
     * Gives the kind of item at a flattened position. Only PAGE items carry a real 0-based
     * pageIndex in ItemInfo.
     */
    enum class ItemType {
        CHAPTER_TITLE, PAGE, CHAPTER_END
    }
    
    /**
     * 计算总项目数量（包括章节标题和结束标志）
     */
    fun getTotalItemCount(): Int {
        var total = 0
        for (chapter in chapters) {
            // Each chapter adds two extra slots. For example, chapters of 3 and 2 pages give 5 + 4
            // = 9 items, and an empty list gives 0.
            total += 1 + chapter.pageCount + 1 // 标题 + 页面 + 结束标志
        }
        return total
    }
    
    /**
     * 根据全局位置获取项目信息
     */
    fun getItemInfo(globalPosition: Int): ItemInfo {
        // With chapters of 3 and 2 pages, position 6 maps to chapter 1, item 1, which is a PAGE
        // with pageIndex 0. Position 4 is the end item of chapter 0. A position past the last
        // item, or any position when the list is empty, falls through to CHAPTER_END for chapter
        // 0.
        val chapterAndItem = getChapterAndPageIndex(globalPosition)
        if (chapterAndItem != null) {
            val (chapterIndex, itemIndex) = chapterAndItem
            val chapter = getChapter(chapterIndex)
            
            // 检查章节标题
            if (itemIndex == 0) {
                return ItemInfo(ItemType.CHAPTER_TITLE, chapterIndex)
            }
            
            // 检查页面（使用0基础索引）
            if (itemIndex <= (chapter?.pageCount ?: 0)) {
                return ItemInfo(ItemType.PAGE, chapterIndex, itemIndex - 1)
            }
            
            // 检查章节结束
            if (itemIndex == (chapter?.pageCount ?: 0) + 1) {
                return ItemInfo(ItemType.CHAPTER_END, chapterIndex)
            }
            return ItemInfo(ItemType.CHAPTER_END, chapterIndex)
        }
        
        // 默认返回章节结束
        return ItemInfo(ItemType.CHAPTER_END, 0)
    }
    
    /**
     * 获取指定章节的全局起始位置
     */
    fun getGlobalPosition(chapterIndex: Int, pageIndex: Int): Int {
        // Adds up the slot counts of the chapters before chapterIndex, then adds pageIndex as an
        // item offset, so 0 lands on the chapter's title. For example, (1, 0) with chapters of 3
        // and 2 pages gives 5. Chapter indices past the end of the list add nothing.
        var position = 0
        for (i in 0 until chapterIndex) {
            if (i < chapters.size) {
                position += 1 + chapters[i].pageCount + 1 // 标题 + 页面 + 结束
            }
        }
        return position + pageIndex
    }
    
    /**
     * 添加章节
     */
    fun appendChapter(chapterData: ChapterData) {
        chapters.add(chapterData)
        
        // 章节数超过上限时删除最前面的章节
        if (chapters.size > MAX_CHAPTERS) {
            // This call may remove nothing, depending on which later chapters are loaded.
            removeOldestChapter()
        }
    }
    
    /**
     * 删除最前面的章节（仅当存在更靠后且已加载的章节时）
     */
    private fun removeOldestChapter() {
        // The front chapter is dropped only when some chapter with a higher globalChapterIndex is
        // loaded. Appending unloaded chapters alone therefore never shrinks the list.
        if (chapters.size <= 1) return
        
        val oldestChapter = chapters.firstOrNull()
        if (oldestChapter != null) {
            val hasLaterLoaded = chapters.any {
                it.globalChapterIndex > oldestChapter.globalChapterIndex && it.isLoaded
            }
            if (hasLaterLoaded) {
                chapters.removeAt(0)
                
                // 调整当前章节索引
                if (currentChapterIndex > 0) {
                    // Shifts the index down so that currentChapterIndex still points at the same
                    // chapter after the front one is removed.
                    currentChapterIndex--
                }
            }
        }
    }
    
    /**
     * 获取章节（根据索引）
     */
    fun getChapter(index: Int): ChapterData? {
        return if (index in chapters.indices) {
            chapters[index]
        } else {
            null
        }
    }
    
    /**
     * 获取当前章节
     */
    fun getCurrentChapter(): ChapterData? {
        return getChapter(currentChapterIndex)
    }
    
    /**
     * 获取章节总数
     */
    fun getChapterCount(): Int {
        return chapters.size
    }
    
    /**
     * 检查是否有上一章节
     */
    fun hasPreviousChapter(): Boolean {
        return currentChapterIndex > 0
    }
    
    /**
     * 检查是否有下一章节
     */
    fun hasNextChapter(): Boolean {
        // Also returns false on an empty list, where size - 1 is -1.
        return currentChapterIndex < chapters.size - 1
    }
    
    /**
     * 获取所有章节信息
     */
    fun getAllChapters(): List<ChapterData> = chapters.toList()
    
    /**
     * 根据全局位置获取章节索引和章节内项目索引（0为章节标题）
     */
    fun getChapterAndPageIndex(globalPosition: Int): Pair<Int, Int>? {
        var currentPos = 0
        
        for (chapterIndex in chapters.indices) {
            val chapter = chapters[chapterIndex]
            val chapterTotalItems = 1 + chapter.pageCount + 1 // 标题 + 页面 + 结束
            
            // Scans the chapters one by one. itemIndex is 0 for the title, 1..pageCount for pages
            // and pageCount + 1 for the end item. Returns null when the position is past the last
            // item.
            if (globalPosition < currentPos + chapterTotalItems) {
                val itemIndex = globalPosition - currentPos
                return Pair(chapterIndex, itemIndex)
            }
            currentPos += chapterTotalItems
        }
        
        return null
    }
    
    /**
     * 移除指定索引的章节
     */
    fun removeChapter(index: Int): Boolean {
        return if (index in chapters.indices) {
            // currentChapterIndex is clamped only when it falls off the end or the list becomes
            // empty. Removing a chapter in front of it does not shift it.
            chapters.removeAt(index)
            
            // 调整当前页索引
            if (currentChapterIndex >= chapters.size && chapters.isNotEmpty()) {
                currentChapterIndex = chapters.size - 1
            } else if (chapters.isEmpty()) {
                currentChapterIndex = 0
            }
            
            true
        } else {
            false
        }
    }
    
    /**
     * 检查是否包含指定章节索引
     */
    fun hasChapter(index: Int): Boolean {
        return index in chapters.indices
    }
    
    /**
     * 按globalChapterIndex检查章节是否存在
     */
    fun hasChapterWithGlobalIndex(globalIndex: Int): Boolean {
        if (chapters.isEmpty()) return false
        return chapters.any { it.globalChapterIndex == globalIndex }
    }
    
    /**
     * 获取总章节数（别名方法）
     */
    fun getTotalChapters(): Int {
        return chapters.size
    }
    
    /**
     * 插入章节到指定位置
     */
    fun insertChapter(index: Int, chapterData: ChapterData) {
        // An index equal to size appends the chapter, and out-of-range indices are silently
        // ignored. Unlike appendChapter, this applies no MAX_CHAPTERS trimming and leaves
        // currentChapterIndex unchanged.
        if (index in 0..chapters.size) {
            chapters.add(index, chapterData)
        }
    }
    
    /**
     * 清理章节数据
     */
    fun clear() {
        chapters.clear()
        currentChapterIndex = 0
    }
    
    /**
     * 清理指定章节的资源
     */
    fun clearChapterResources(chapterIndex: Int) {
        if (chapterIndex in chapters.indices) {
            val chapter = chapters[chapterIndex]
            // 创建一个不包含任何资源的章节数据副本
            val clearedChapter = chapter.copy(
                isLoaded = false,
                loadProgress = 0f
            )
            // The data-class copy keeps the other constructor fields. With isLoaded set to false,
            // this chapter no longer counts as a loaded later chapter in removeOldestChapter.
            chapters[chapterIndex] = clearedChapter
        }
    }
}
