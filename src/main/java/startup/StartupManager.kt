package startup

import android.content.Context

/** Process-wide start-up state; its screens only need the shared instance. */
class StartupManager private constructor(val context: Context) {
    companion object {
        @Volatile
        private var INSTANCE: StartupManager? = null

        fun getInstance(context: Context): StartupManager =
            INSTANCE ?: synchronized(this) { INSTANCE ?: StartupManager(context.applicationContext).also { INSTANCE = it } }
    }
}
