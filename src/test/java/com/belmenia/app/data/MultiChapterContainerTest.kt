/*
 * Unit tests that pin how MultiChapterContainer lays chapters out as one flat list. Each chapter
 * takes a title item, then its pages, then an end item, so chapters of 3 and 5 pages give
 * (1+3+1)+(1+5+1) = 12 items. Position 5 is therefore the second chapter's title, and position 3
 * is page 2 of the first chapter.
 */
package com.belmenia.app.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class MultiChapterContainerTest {
    @Test
    fun globalPositionsMapToTitlePagesAndEnd() {
        val c = MultiChapterContainer()
        c.appendChapter(ChapterData(globalChapterIndex = 0, pageCount = 3, isLoaded = true))
        c.appendChapter(ChapterData(globalChapterIndex = 1, pageCount = 5, isLoaded = true))
        assertEquals(12, c.getTotalItemCount())
        assertEquals(5, c.getGlobalPosition(1, 0))
        assertEquals(MultiChapterContainer.ItemInfo(MultiChapterContainer.ItemType.CHAPTER_TITLE, 1), c.getItemInfo(5))
        assertEquals(MultiChapterContainer.ItemInfo(MultiChapterContainer.ItemType.PAGE, 0, 2), c.getItemInfo(3))
        assertEquals(MultiChapterContainer.ItemInfo(MultiChapterContainer.ItemType.CHAPTER_END, 0), c.getItemInfo(4))
        // Position 12 is one past the last item, so it maps to no chapter and page.
        assertNull(c.getChapterAndPageIndex(12))
    }

    @Test
    fun oldestChapterLeavesOnlyOnceALaterOneIsLoaded() {
        val c = MultiChapterContainer()
        (0..5).forEach { c.appendChapter(ChapterData(it, 1, isLoaded = false)) }
        assertEquals(6, c.getChapterCount())
        // Six unloaded chapters are all kept. Appending a loaded seventh drops chapter 0, so the
        // count stays at 6 and index 1 becomes the first chapter.
        c.appendChapter(ChapterData(6, 1, isLoaded = true))
        assertEquals(6, c.getChapterCount())
        assertEquals(1, c.getChapter(0)!!.globalChapterIndex)
    }
}
