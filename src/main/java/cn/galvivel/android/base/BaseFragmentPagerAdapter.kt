/*
 * Pager adapter that serves fragments from a list by position, with optional titles from a
 * parallel list. Pages are never destroyed, and setNewData swaps the fragment list and asks the
 * pager to refresh.
 */
package cn.galvivel.android.base

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.PagerAdapter

/**
 * 描述：ViewPager适配器
 */
class BaseFragmentPagerAdapter : FragmentPagerAdapter {

    private var fragmentList: List<Fragment> = ArrayList()
    private var titleList: List<String> = ArrayList()

    constructor(fm: FragmentManager) : super(fm)

    constructor(fragmentList: List<Fragment>, fm: FragmentManager) : this(fm) {
        this.fragmentList = fragmentList
    }

    constructor(fragmentList: List<Fragment>, titleList: List<String>, fm: FragmentManager) : this(fm) {
        this.fragmentList = fragmentList
        this.titleList = titleList
    }

    override fun getItem(i: Int): Fragment {
        return fragmentList[i]
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    fun setNewData(fragmentList: List<Fragment>) {
        this.fragmentList = fragmentList
        notifyDataSetChanged()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Titles are read by the same position as fragments, so a non-empty titleList needs an
        // entry for every page; an empty one yields no titles.
        return if (titleList.isNotEmpty()) {
            titleList[position]
        } else null
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // 不销毁页面
    }

    override fun getItemPosition(`object`: Any): Int {
        // POSITION_NONE marks every page as changed, so the notifyDataSetChanged call in
        // setNewData makes the pager rebuild its pages.
        return PagerAdapter.POSITION_NONE
    }
}
