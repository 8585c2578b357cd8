/*
 * Stores Manga records as one JSON file per manhuaid in a manga_data folder under the app's files
 * directory. All companion methods share one Gson instance and the path helpers. Saving overwrites
 * the record's file, and reading parses it back. Category lookup and search load every file
 * through getAllManga and then filter in memory, so each call reads the whole folder. Read and
 * delete failures are printed and returned as false, null or an empty list, but saveManga catches
 * only IOException.
 */
package com.belmenia.app.data.model

import android.content.Context

import com.google.gson.Gson

import java.io.File
import java.io.IOException

data class Manga(
    val manhuaid: Int,
    val manhuaming: String,
    val zuozhe: String,
    val lunbotu: String = "",
    val fengmiantu: String,
    val updatedtime: String,
    val zhuangtai: String,
    val description: String,
    val newchapter: String,
    val fenlei: String
) {
    companion object {
        private const val MANGA_DIR = "manga_data"
        private val gson = Gson()

        /**
         * Creates the folder on first use. The result of mkdirs is ignored, so a failed create
         * only shows up later, when a file read or write fails.
         */
        private fun getMangaDir(context: Context): File {
            val dir = File(context.filesDir, MANGA_DIR)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            return dir
        }

        /**
         * For example, id 42 maps to manga_data/42.json, so two records with the same id share one
         * file.
         */
        private fun getMangaFile(context: Context, mangaId: Int): File {
            return File(getMangaDir(context), "$mangaId.json")
        }

        /**
         * Returns false when no file exists or on error, and otherwise returns the result of
         * File.delete.
         */
        fun deleteManga(context: Context, mangaId: Int): Boolean {
            return try {
                val file = getMangaFile(context, mangaId)
                if (file.exists()) {
                    file.delete()
                } else {
                    false
                }
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        }

        fun getAllManga(context: Context): List<Manga> {
            return try {
                val dir = getMangaDir(context)
                val mangaList = mutableListOf<Manga>()

                // listFiles can return null, and the ?. then skips the loop, which leaves the list
                // empty.
                dir.listFiles()?.forEach { file ->
                    if (file.isFile && file.name.endsWith(".json")) {
                        // Each file has its own catch, so an unreadable or malformed file is
                        // skipped and the others still load.
                        try {
                            val json = file.readText()
                            val manga = gson.fromJson(json, Manga::class.java)
                            mangaList.add(manga)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // Sorting by manhuaid gives the same order no matter how the directory lists its
                // files.
                return mangaList.sortedBy { it.manhuaid }
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }
        }

        /**
         * Returns null both when the file is missing and when reading or parsing fails.
         */
        fun getManga(context: Context, mangaId: Int): Manga? {
            return try {
                val file = getMangaFile(context, mangaId)
                if (!file.exists()) {
                    return null
                }
                val json = file.readText()
                gson.fromJson(json, Manga::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        fun getMangaByCategory(context: Context, category: String): List<Manga> {
            val allManga = getAllManga(context)
            // Matches as a case-insensitive substring of fenlei, so an empty category matches
            // every record.
            return allManga.filter { it.fenlei.contains(category, ignoreCase = true) }
        }

        /**
         * Only checks that the file exists and does not parse it.
         */
        fun mangaExists(context: Context, mangaId: Int): Boolean {
            return getMangaFile(context, mangaId).exists()
        }

        /**
         * Replaces any file already saved under this manhuaid.
         */
        fun saveManga(context: Context, manga: Manga): Boolean {
            return try {
                val file = getMangaFile(context, manga.manhuaid)
                val json = gson.toJson(manga)
                file.writeText(json)
                true
            } catch (e: IOException) {
                e.printStackTrace()
                false
            }
        }

        /**
         * Matches the keyword as a case-insensitive substring of manhuaming or zuozhe, so an empty
         * keyword returns every record.
         */
        fun searchManga(context: Context, keyword: String): List<Manga> {
            val allManga = getAllManga(context)
            return allManga.filter {
                it.manhuaming.contains(keyword, ignoreCase = true) || it.zuozhe.contains(keyword, ignoreCase = true)
            }
        }

        /**
         * Behaves exactly like saveManga, so it also creates the file when none exists.
         */
        fun updateManga(context: Context, manga: Manga): Boolean {
            return saveManga(context, manga)
        }
    }
}
