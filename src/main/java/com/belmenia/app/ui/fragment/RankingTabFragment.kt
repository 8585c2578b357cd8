/*
 * Shows a ranked list of videos for one category, read from the fragment arguments. The view is
 * set up with a VideoAdapter, and a JSON array is fetched from a rank endpoint on the configured
 * text URL. If that URL is still empty, a one-shot config listener is registered and a config
 * refresh is triggered, so the fetch runs only after config arrives. The request tries the primary
 * base first, then a backup domain. Any pending listener is removed in onDestroyView.
 */
package com.belmenia.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.JsonParser
import com.belmenia.app.VideoPlayerDetailActivity
import adapter.VideoAdapter
import com.belmenia.app.data.MangaItem
import com.belmenia.app.data.model.AppConfigData
import com.belmenia.app.databinding.FragmentRankingTabBinding
import app.settings.AppConfigHelper
import com.belmenia.app.utils.NetworkUtils
import java.net.URLEncoder

class RankingTabFragment : Fragment() {

    private var _binding: FragmentRankingTabBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    private var categoryName: String = ""
    /**
     * Kept so the pending listener can be unregistered either when it fires or when the view is
     * destroyed, whichever comes first.
     */
    private var configListener: ((AppConfigData?) -> Unit)? = null
    lateinit var adapter: VideoAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            categoryName = args.getString(ARG_CATEGORY) ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRankingTabBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Removing the listener here stops it from calling fetchData after the view is gone, when
        // viewLifecycleOwner is no longer available.
        configListener?.let {
            AppConfigHelper.removeListener(requireContext(), it)
            configListener = null
        }
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        maybeFetchDataWhenConfigReady()
    }

    private fun maybeFetchDataWhenConfigReady() {
        // An empty text URL is taken to mean the config has not loaded yet.
        if (AppConfigHelper.getTextUrl(requireContext()).isEmpty()) {
            // 配置尚未就绪，监听一次配置更新后再获取数据
            val listener: (AppConfigData?) -> Unit = { _ ->
                configListener?.let { l ->
                    AppConfigHelper.removeListener(requireContext(), l)
                    configListener = null
                }
                fetchData()
            }
            configListener = listener
            // The listener is added before refresh is called, so an update delivered during the
            // refresh is not missed.
            AppConfigHelper.addListener(requireContext(), listener)
            // 发起一次配置刷新
            AppConfigHelper.refresh(requireContext())
            return
        }
        fetchData()
    }
    
    private fun setupRecyclerView() {
        adapter = VideoAdapter(emptyList()) { item ->
            VideoPlayerDetailActivity.start(requireContext(), item)
        }

        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            adapter = this@RankingTabFragment.adapter
        }
    }
    
    private fun fetchData() {
        // For example, package p and category "Top 10" give base + "/vc/api/rank/p/Top+10.json",
        // because URLEncoder turns spaces into plus signs.
        val encoded = URLEncoder.encode(categoryName, "UTF-8")
        val base = AppConfigHelper.getTextUrl(requireContext())
        val packageName = requireContext().packageName
        var url: String = base + "/vc/api/rank/" + packageName + "/" + encoded + ".json"
        // The block is tied to the view lifecycle: it waits until the view is started and is
        // cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            try {
                // Primary domain
                var res = NetworkUtils.request(url)
                // Fallback to backup domain on failure, non-200 or empty body
                if (!res.isSuccess || res.code != 200 || res.body.isEmpty()) {
                    // The backup is tried only when it is non-blank and differs from the primary
                    // base, so the same host is never requested twice.
                    val backup = AppConfigHelper.getBackupDomain(requireContext())
                    if (!backup.isBlank() && backup != base) {
                        val backupUrl = backup + "/vc/api/rank/" + packageName + "/" + encoded + ".json"
                        res = NetworkUtils.request(backupUrl)
                    }
                }
                // res now holds the backup response if the backup was tried. An empty body with
                // code 200 still reaches parsing and yields an empty list.
                if (res.isSuccess && res.code == 200) {
                    val mangaItems = mutableListOf<MangaItem>()
                    try {
                        val root = JsonParser.parseString(res.body)
                        // A root that is not an array leaves mangaItems empty.
                        if (root.isJsonArray) {
                            for (el in root.asJsonArray) {
                                val obj = el.asJsonObject
                                // Entries with no videoId or a null videoId are skipped. A missing
                                // name becomes an empty string, and the other missing fields stay
                                // null.
                                val videoId = obj.get("videoId")?.takeIf { !it.isJsonNull }?.asInt ?: continue
                                val videoName = obj.get("videoName")?.takeIf { !it.isJsonNull }?.asString ?: ""
                                val newchapter = obj.get("newchapter")?.takeIf { !it.isJsonNull }?.asString
                                val type = obj.get("type")?.takeIf { !it.isJsonNull }?.asString
                                val region = obj.get("region")?.takeIf { !it.isJsonNull }?.asString
                                val blurb = obj.get("blurb")?.takeIf { !it.isJsonNull }?.asString
                                val year = obj.get("year")?.takeIf { !it.isJsonNull }?.asString
                                mangaItems.add(
                                    MangaItem(
                                        manhuaid = videoId,
                                        name = videoName,
                                        description = blurb,
                                        newchapter = newchapter,
                                        fenlei = type,
                                        region = region,
                                        year = year
                                    )
                                )
                            }
                        }
                    } catch (e: Exception) {
                    }
                    // If parsing throws partway through, the inner catch keeps the items added
                    // before the failure, so a partial list is shown.
                    adapter.replaceItems(mangaItems)
                } else {
                    adapter.replaceItems(emptyList())
                }
            } catch (e: Exception) {
                // A network error or any other exception clears the list instead of crashing.
                adapter.replaceItems(emptyList())
            }
        }
    }
    
    companion object {
        private const val ARG_CATEGORY = "arg_category"
        
        /**
         * Storing the category in arguments lets it survive fragment recreation; onCreate reads it
         * back.
         */
        fun newInstance(category: String): RankingTabFragment {
            return RankingTabFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CATEGORY, category)
                }
            }
        }
    }
}
