package com.belmenia.app.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import adapter.CategoryPagerAdapter
import app.settings.AppConfigHelper
import com.belmenia.app.CategoryActivity
import com.belmenia.app.databinding.FragmentHomeBinding
import com.belmenia.app.ui.activity.SearchActivity
import com.google.android.material.tabs.TabLayoutMediator

/**
 * The home tab: one page per channel of the config, a search bar and the category button.
 */
class HomeFragment : Fragment() {

    private var _binding: FragmentHomeBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val channels = AppConfigHelper.getConfigData(requireContext())?.channels.orEmpty()
        binding.viewPager.adapter = CategoryPagerAdapter(this, channels)
        // Every channel page stays attached: one detached during a layout pass is not measured again when it comes back.
        binding.viewPager.offscreenPageLimit = maxOf(1, channels.size)
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position -> tab.text = channels[position] }.attach()
        // ViewPager2 resumes only the current page, however it was reached (a tab tap at any distance, a swipe).
        childFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                (f as? CategoryFragment)?.apply {
                    setFragmentVisible(true)
                    loadDataIfNeeded()
                }
            }
        }, false)
        binding.searchView.setOnClickListener { startActivity(Intent(requireContext(), SearchActivity::class.java)) }
        binding.categoryLayout.setOnClickListener { startActivity(Intent(requireContext(), CategoryActivity::class.java)) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
