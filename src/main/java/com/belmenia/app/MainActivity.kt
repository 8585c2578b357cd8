package com.belmenia.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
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

    /** The page of each tab; a tab whose screen is not in the build yet stays empty. */
    private fun createTab(position: Int): Fragment? = when (position) {
        else -> null
    }

    private fun showTab(position: Int) {
        val fm = supportFragmentManager
        val tx = fm.beginTransaction()
        fm.fragments.forEach { tx.hide(it) }
        val tag = "tab_$position"
        val page = fm.findFragmentByTag(tag) ?: createTab(position)?.also { tx.add(R.id.main_container, it, tag) }
        page?.let { tx.show(it) }
        tx.commit()
    }

    fun selectShareTab() {
        tabs.getTabAt(3)?.select()
    }
}
