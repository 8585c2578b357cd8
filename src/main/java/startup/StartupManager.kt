package startup

import android.content.Context

/** Process-wide start-up state; its screens only need the shared instance. */
class StartupManager private constructor() {
    companion object {
        private val INSTANCE = StartupManager()

        fun getInstance(context: Context): StartupManager = INSTANCE
    }
}
