package app.startup

import android.content.Context
import com.belmenia.app.R
import com.belmenia.app.data.model.AdvertisementConfig
import com.belmenia.app.data.model.AppConfigData
import com.belmenia.app.data.model.FilterConfig
import com.belmenia.app.utils.NetworkUtils
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The remote app config: fetched from the config URL setting, kept in memory, cached to
 * filesDir/index.json (read again at the next start), and handed to the listeners after each refresh
 * (null when the refresh failed).
 */
class RankingRepository private constructor(private val context: Context) {

    private val cacheFile = File(context.filesDir, "index.json")
    private val listeners = CopyOnWriteArrayList<(AppConfigData?) -> Unit>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    @Volatile
    var appConfigData: AppConfigData? = if (cacheFile.exists()) parse(cacheFile.readText()) else null
        private set

    val advertisementConfig: AdvertisementConfig?
        get() = appConfigData?.advertisements?.firstOrNull()

    /** Filter channels (`filters`). */
    fun filterConfigs(): List<FilterConfig> = appConfigData?.filters ?: emptyList()

    /** Category names (`fenlei`). */
    fun categoryNames(): List<String> = appConfigData?.categories ?: emptyList()

    /** Rank names (`ranks`). */
    fun getCategories(): List<String> = appConfigData?.ranks ?: emptyList()

    fun defaultText(): String = appConfigData?.apiUrl?.notice ?: ""

    /** Cache age limit in seconds (`huancun`). */
    fun cacheMaxAgeSeconds(): Int = appConfigData?.huancun ?: 259200

    fun itemCount(): Int = appConfigData?.xinyonghu ?: 0

    fun addListener(listener: (AppConfigData?) -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: (AppConfigData?) -> Unit) {
        listeners.remove(listener)
    }

    fun refresh() {
        scope.launch {
            val result = NetworkUtils.request(context.getString(R.string.config_url))
            val data = if (result.isSuccess) parse(result.body) else null
            if (data != null) {
                appConfigData = data
                withContext(Dispatchers.IO) { cacheFile.writeText(result.body) }
            }
            listeners.forEach { it(data) }
        }
    }

    private fun parse(json: String): AppConfigData? =
        try { Gson().fromJson(json, AppConfigData::class.java) } catch (e: Exception) { null }

    companion object {
        @Volatile
        private var INSTANCE: RankingRepository? = null

        fun getInstance(context: Context): RankingRepository {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: RankingRepository(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
