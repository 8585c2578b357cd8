/*
 * Robolectric test of MangaManager's save, list, search and delete on the shared instance, run in
 * runBlocking so that the suspend calls finish in order.
 */
package com.belmenia.app.data.manager

import org.robolectric.RuntimeEnvironment
import com.belmenia.app.data.model.Manga
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MangaManagerTest {
    private fun manga(id: Int, name: String, fenlei: String) =
        Manga(id, name, "region", "", "cover", "2026-01-01", "ongoing", "about $name", "ep 3", fenlei)

    @Test
    fun savedRecordsAreFoundAndDeleted() = runBlocking {
        val manager = MangaManager.getInstance(RuntimeEnvironment.getApplication())
        // Starts from an empty cache so that records left by another test do not count.
        manager.clearCache()
        assertTrue(manager.saveMangaAsync(manga(2, "Blue Sky", "drama")))
        assertTrue(manager.saveMangaAsync(manga(1, "Red River", "anime")))
        // Saved as 2 then 1, but listed as 1, 2: the list must be in ascending manhuaid.
        assertEquals(listOf(1, 2), manager.getAllMangaAsync().map { it.manhuaid })
        // "sky" must find "Blue Sky" regardless of case, and a blank query must find nothing.
        assertEquals(listOf(2), manager.searchMangaAsync("sky").map { it.manhuaid })
        assertTrue(manager.searchMangaAsync(" ").isEmpty())
        assertTrue(manager.deleteMangaAsync(2))
        // A second delete of the same id must report false.
        assertFalse(manager.deleteMangaAsync(2))
        // The records are read again after clearCache, so the deletion must hold beyond the cache.
        manager.clearCache()
        assertNull(manager.getMangaAsync(2))
        assertEquals(listOf(1), manager.getAllMangaAsync().map { it.manhuaid })
    }
}
