package startup

import android.content.Context

/** Process-wide episode cache holder; its screens only need the shared instance. */
class ChapterCacheManager private constructor(val context: Context) {
    companion object {
        @Volatile
        private var INSTANCE: ChapterCacheManager? = null

        fun getInstance(context: Context): ChapterCacheManager =
            INSTANCE ?: synchronized(this) { INSTANCE ?: ChapterCacheManager(context.applicationContext).also { INSTANCE = it } }
    }
}
