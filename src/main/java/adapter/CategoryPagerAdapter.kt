/*
 * Gives a ViewPager2 one CategoryFragment per category string, passing the category and its page
 * index to the factory and printing a log line before and after each creation.
 */
package adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.belmenia.app.ui.fragment.CategoryFragment

class CategoryPagerAdapter(
    fragment: Fragment,
    private val categories: List<String>
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = categories.size

    override fun createFragment(position: Int): Fragment {
        println("CategoryPagerAdapter: createFragment called for position $position, category: ${categories[position]}")
        val fragment = CategoryFragment.createInstance(categories[position], position)
        println("CategoryPagerAdapter: Fragment created for ${categories[position]}")
        return fragment
    }
}
