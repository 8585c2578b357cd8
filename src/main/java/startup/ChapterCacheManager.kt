package startup

import android.content.Context

/** Process-wide episode cache holder; its screens only need the shared instance. */
class ChapterCacheManager private constructor() {
    companion object {
        private val INSTANCE = ChapterCacheManager()

        fun getInstance(context: Context): ChapterCacheManager = INSTANCE
    }
}
