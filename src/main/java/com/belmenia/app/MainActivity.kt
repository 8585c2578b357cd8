package com.belmenia.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.belmenia.app.ui.fragment.FilterFragment
import com.belmenia.app.ui.fragment.HomeFragment
import com.belmenia.app.ui.fragment.ProfileFragment
import com.belmenia.app.ui.fragment.RankingFragment
import com.belmenia.app.ui.fragment.ShareFragment
import com.google.android.material.tabs.TabLayout

/**
 * The tab host: home, filter, ranking, share and profile.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var tabs: TabLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tabs = findViewById(R.id.main_tabs)
        listOf("首页", "分类", "排行", "分享", "我的").forEach { tabs.addTab(tabs.newTab().setText(it)) }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        showTab(tabs.selectedTabPosition.coerceAtLeast(0))
    }

    private fun createTab(position: Int): Fragment = when (position) {
        0 -> HomeFragment()
        1 -> FilterFragment()
        2 -> RankingFragment()
        3 -> ShareFragment()
        else -> ProfileFragment()
    }

    private fun showTab(position: Int) {
        val fm = supportFragmentManager
        val tx = fm.beginTransaction()
        fm.fragments.forEach { tx.hide(it) }
        val tag = "tab_$position"
        val page = fm.findFragmentByTag(tag) ?: createTab(position).also { tx.add(R.id.main_container, it, tag) }
        tx.show(page)
        tx.commit()
    }

    fun selectShareTab() {
        tabs.getTabAt(3)?.select()
    }
}
