/*
 * Builds a vertical layout with a title and a horizontal RecyclerView, fills the list from
 * HistoryManager, and registers a broadcast receiver on the context it was given. ModuleManager
 * sets the listener, then calls createView, which stores root and list before the first refresh.
 * Those two fields are shared with refreshRecentReadingData, which writes to them through safe
 * calls, so a refresh before createView changes nothing. The registered flag ties
 * reregisterReceiver and unregister together, so a second call to either does nothing.
 */
package com.belmenia.app.ui.module

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.RecentReadingAdapter
import com.belmenia.app.VideoPlayerDetailActivity
import com.belmenia.app.data.ModuleData
import com.belmenia.app.data.manager.HistoryManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * "Continue watching": the newest watch history as a horizontal row; a tap goes back to the video at its episode.
 * It refreshes on the broadcast ACTION_REFRESH and stops listening on ACTION_UNREGISTER.
 */
class RecentReadingModuleView(context: Context) : BaseModuleView(context) {

    private var listener: OnItemClickListener? = null
    private var list: RecyclerView? = null
    private var root: View? = null
    /**
     * Guards both registerReceiver and unregisterReceiver, since unregistering a receiver that is
     * not registered throws IllegalArgumentException.
     */
    private var registered = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            // The filter admits only the two actions, so anything but ACTION_REFRESH here is
            // ACTION_UNREGISTER.
            if (intent.action == ACTION_REFRESH) refreshRecentReadingData() else unregister()
        }
    }

    override fun getModuleType(): String = "最近观看"

    override fun createView(moduleData: ModuleData, parent: ViewGroup?): View {
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // These padding values are raw pixels, not dp.
            setPadding(24, 16, 24, 16)
        }
        layout.addView(TextView(context).apply {
            // Only an empty title falls back to the label; a title of spaces is shown as it is.
            text = moduleData.title.ifEmpty { "最近观看" }
            textSize = 17f
        })
        list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        layout.addView(list)
        root = layout
        // bindData has to run after list and root are set, or its refresh would find both null and
        // do nothing.
        bindData(layout, moduleData)
        reregisterReceiver()
        return layout
    }

    override fun bindData(view: View, moduleData: ModuleData) {
        refreshRecentReadingData()
    }

    override fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    fun refreshRecentReadingData() {
        // Each call starts its own scope on the main thread, where the view writes below must
        // happen.
        CoroutineScope(Dispatchers.Main).launch {
            // take(10) keeps the first ten histories in the order getAllHistories returns them, or
            // all of them when there are fewer.
            val histories = HistoryManager.getInstance(context).getAllHistories().take(10)
            // An empty history hides the whole module, title included; a later refresh that finds
            // entries shows it again.
            root?.visibility = if (histories.isEmpty()) View.GONE else View.VISIBLE
            list?.adapter = RecentReadingAdapter(context, histories).apply {
                setClickListener { history ->
                    VideoPlayerDetailActivity.startWithEpisode(context, history.toMangaItem(), history.currentChapterIndex, false)
                }
            }
        }
    }

    fun reregisterReceiver() {
        if (registered) return
        val filter = IntentFilter(ACTION_REFRESH).apply { addAction(ACTION_UNREGISTER) }
        // From Android 13 the flag is passed explicitly, and RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else context.registerReceiver(receiver, filter)
        registered = true
    }

    private fun unregister() {
        if (!registered) return
        context.unregisterReceiver(receiver)
        registered = false
    }

    companion object {
        const val ACTION_REFRESH = "com.belmenia.app.REFRESH_RECENT_READING"
        const val ACTION_UNREGISTER = "com.belmenia.app.UNREGISTER_RECENT_READING"
    }
}
