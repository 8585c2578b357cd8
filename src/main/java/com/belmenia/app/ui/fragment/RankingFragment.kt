/*
 * Builds a tabbed ranking screen. Category names come from RankingRepository, or from a fixed list
 * of eight when it returns none. The same list gives RankingPagerAdapter its pages and
 * TabLayoutMediator its tab labels. Swiping is turned off, so pages change only when a tab is
 * selected.
 */
package com.belmenia.app.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.startup.RankingRepository
import adapter.RankingPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.belmenia.app.databinding.FragmentRankingBinding

/**
 * 排行榜：ViewPager2 + TabLayoutMediator
 * Tab：热播榜、飙升榜、热搜榜、新片榜、电视剧、电影、综艺、动漫
 */
class RankingFragment : Fragment() {

    private var _binding: FragmentRankingBinding? = null
    private val binding get() = _binding!!

    /**
     * Kept as a field because the mediator's label lambda reads it by position, and that position
     * must be valid for the list passed to the adapter.
     */
    private var categories: List<String> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRankingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 从仓储获取排行榜分类，无则用默认
        categories = RankingRepository.getInstance(requireContext()).getCategories()
            .ifEmpty {
                listOf("热播榜", "飙升榜", "热搜榜", "新片榜", "电视剧", "电影", "综艺", "动漫")
            }

        val adapter = RankingPagerAdapter(this, categories)
        binding.viewPager.adapter = adapter
        // Keeps one page on each side of the current one alive instead of rebuilding it on every
        // switch.
        binding.viewPager.offscreenPageLimit = 1

        // 禁止 ViewPager2 左右滑动，仅允许通过 Tab 切换
        binding.viewPager.isUserInputEnabled = false

        // 仅通过点击 Tab 切换，不支持 ViewPager 横向滑动
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = categories[position]
        }.attach()

        // 拦截 Tab 点击，保持在对应页，滑动已禁用
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // With smoothScroll false, a jump from tab 0 to tab 5 goes straight to page 5
                // without scrolling through pages 1–4.
                binding.viewPager.setCurrentItem(tab.position, false)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }
}
