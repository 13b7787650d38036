/*
 * Hosts two tabbed pages, SpeedChatFragment and GrabChatFragment, in a view pager linked to a tab
 * layout. The selected tab shows a white custom text view. The listener moves that view onto each
 * newly selected tab and clears it from the tab just left.
 */
package cn.galvivel.android.ui.fragment.grabchat

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseFragment
import cn.galvivel.android.base.BaseFragmentPagerAdapter
import cn.galvivel.android.utils.getTabTextView

import com.blankj.utilcode.util.BarUtils
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.fragment_speed_grab.*

/**
 * 速配、抢聊
 */
class SpeedGrabFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_speed_grab
    }

    override fun init() {
        initView()
    }

    private fun initView() {
        fl_speed_grab_container.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        // Titles are kept in the same order as the fragments added below.
        val tabTxt = mutableListOf("速配", "抢聊")
        val fragments: MutableList<BaseFragment> = mutableListOf()
        fragments.add(SpeedChatFragment())
        fragments.add(GrabChatFragment())

        viewpager_grab_chat.adapter = BaseFragmentPagerAdapter(fragments, tabTxt, childFragmentManager)
        tab_layout_grab_chat.setupWithViewPager(viewpager_grab_chat)
        // The listener is added after setupWithViewPager has already selected tab 0, so the first
        // tab's custom view is set here by hand.
        tab_layout_grab_chat?.getTabAt(0)?.customView = getTabTextView(mActivity, tabTxt[0], R.color.color_white)
        tab_layout_grab_chat.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Clearing the custom view lets the tab fall back to its default text appearance.
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView = getTabTextView(mActivity, "${tab?.text}", R.color.color_white)
            }
        })
    }
}
