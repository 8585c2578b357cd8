package app.util

/** Reads a stored bookshelf id as a video id: "123" or a legacy form ending in digits ("v_123"); null when there is none. */
object MangaIdParser {
    fun parseId(id: String): Int? = id.trim().toIntOrNull() ?: Regex("(\\d+)$").find(id.trim())?.value?.toIntOrNull()
}
