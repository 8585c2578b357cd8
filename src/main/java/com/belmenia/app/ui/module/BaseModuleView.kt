package com.belmenia.app.ui.module

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import com.belmenia.app.data.MangaItem
import com.belmenia.app.data.ModuleData

/**
 * One kind of home module: builds the view of a module whose `mokuaiming` equals [getModuleType].
 * Not a View itself; [ModuleManager] creates one per module and adds what [createView] returns.
 */
abstract class BaseModuleView(protected val context: Context) {

    protected val resources: Resources get() = context.resources

    abstract fun getModuleType(): String

    abstract fun createView(moduleData: ModuleData, parent: ViewGroup?): View

    abstract fun bindData(view: View, moduleData: ModuleData)

    abstract fun setOnItemClickListener(listener: OnItemClickListener?)

    interface OnItemClickListener {
        fun onItemClick(position: Int, item: MangaItem)
        fun onMoreClick(module: ModuleData)
    }
}
