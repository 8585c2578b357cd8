package com.belmenia.app.ui.module

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.belmenia.app.R
import com.belmenia.app.data.ModuleData
import com.belmenia.app.utils.NetworkUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException

/**
 * Builds a channel page: loads its modules (`[{"mokuaiming","title","data":[…]}]`) and makes each module's view
 * with the module class whose getModuleType() equals its `mokuaiming` ("default" for an unknown one).
 */
class ModuleManager private constructor(private val context: Context) {

    private val registry: Map<String, (Context) -> BaseModuleView> = listOf<(Context) -> BaseModuleView>(
        ::CarouselModuleView, ::GridModuleView, ::Grid2x3ModuleView, ::Grid2x4ModuleView, ::Grid2xallModuleView,
        ::ImageTextRowModuleView, ::RecentReadingModuleView, ::DefaultModuleView
    ).associateBy { it(context).getModuleType() }

    /** Throws when the page cannot be loaded or read. */
    suspend fun loadModulesFromNetwork(url: String): List<ModuleData> {
        val result = NetworkUtils.request(url)
        if (!result.isSuccess) throw IOException(result.message ?: "HTTP ${result.code}")
        val modules: List<ModuleData>? = Gson().fromJson(result.body, object : TypeToken<List<ModuleData>>() {}.type)
        // Gson leaves absent keys null: a module without a type or data is skipped.
        return modules.orEmpty().filter { (it.moduleName as String?) != null && (it.data as List<*>?) != null }
    }

    fun buildModuleViews(modules: List<ModuleData>, container: ViewGroup, listener: BaseModuleView.OnItemClickListener): List<View> =
        modules.map { module ->
            val moduleView = (registry[module.moduleName] ?: registry.getValue("default"))(container.context)
            moduleView.setOnItemClickListener(listener)
            moduleView.createView(module, container).also { view ->
                if (moduleView is RecentReadingModuleView) {
                    view.tag = "RecentReadingModuleView"
                    view.setTag(R.id.recent_reading_module_view, moduleView)
                }
            }
        }

    companion object {
        @Volatile
        private var INSTANCE: ModuleManager? = null

        fun getInstance(context: Context): ModuleManager =
            INSTANCE ?: synchronized(this) { INSTANCE ?: ModuleManager(context.applicationContext).also { INSTANCE = it } }
    }
}
