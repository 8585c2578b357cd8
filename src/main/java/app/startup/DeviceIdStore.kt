package app.startup

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The device code that referrals, share links and feedback carry. [source] reads it from the system
 * (ANDROID_ID); [store] keeps it in prefs `device_prefs`, where the screens read it.
 * The Application calls [init] first.
 */
class DeviceIdStore private constructor(private val context: Context) {

    private val prefs = context.getSharedPreferences("device_prefs", Context.MODE_PRIVATE)

    fun getDeviceId(): String? = prefs.getString("device_id", null)

    fun saveDeviceId(id: String) {
        prefs.edit().putString("device_id", id).apply()
    }

    /** The stored id, or the system's stored now; null while the system has none. */
    suspend fun ensureDeviceId(): String? = getDeviceId() ?: withContext(Dispatchers.IO) {
        Source.getDeviceId()?.takeIf { it.isNotEmpty() && it != "0" }?.also { saveDeviceId(it) }
    }

    object Source {
        @SuppressLint("HardwareIds")
        fun getDeviceId(): String? = Settings.Secure.getString(getInstance().context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    companion object {
        @Volatile
        private var INSTANCE: DeviceIdStore? = null

        fun init(context: Context) {
            if (INSTANCE == null) INSTANCE = DeviceIdStore(context.applicationContext)
        }

        @JvmStatic
        fun getInstance(): DeviceIdStore = INSTANCE ?: error("DeviceIdStore.init(context) not called")

        @JvmStatic
        fun source(): Source = Source

        @JvmStatic
        fun store(): DeviceIdStore = getInstance()
    }
}
