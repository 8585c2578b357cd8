/*
 * Supplies one pager page per category name and creates a RankingTabFragment for the category at
 * each position when ViewPager2 requests it. The page count follows the categories list size.
 */
package adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.belmenia.app.ui.fragment.RankingTabFragment

/**
 * ViewPager2 的排行适配器
 * 每个页面都创建 RankingTabFragment
 */
class RankingPagerAdapter(
    fragment: Fragment,
    private val categories: List<String>
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = categories.size

    override fun createFragment(position: Int): Fragment {
        val category = categories[position]
        // RankingTabFragment.newInstance() 在伴生对象中
        return RankingTabFragment.newInstance(category)
    }
}
