/*
 * Builds the home screen: a header padded below the status bar, a tab strip bound to a pager of
 * ConcernFragment pages, and click handlers that open search, ranking, a greeting popup or a
 * welfare web page. init chooses the tab set from UserDao.isGirl(): three fixed tabs plus an
 * animated welfare icon, or five scrollable tabs. The selected tab shows a custom white text view,
 * which is removed when the tab loses selection. An EventBus event can move the pager to any page.
 */
package cn.galvivel.android.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseFragment
import cn.galvivel.android.base.BaseFragmentPagerAdapter
import cn.galvivel.android.common.Constants
import cn.galvivel.android.entity.event.EventSelectIndex
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.login.BaseWebActivity
import cn.galvivel.android.ui.activity.rank.PersonRankActivity
import cn.galvivel.android.ui.activity.search.IndexSearchActivity
import cn.galvivel.android.ui.fragment.home.ConcernFragment
import cn.galvivel.android.ui.popup.OneKeyHelloPopup
import cn.galvivel.android.utils.getTabTextView
import cn.galvivel.android.utils.loadSvg
import cn.galvivel.android.utils.showPopup
import cn.galvivel.android.utils.UmengEvent
import com.blankj.utilcode.util.BarUtils
import com.google.android.material.tabs.TabLayout
import com.opensource.svgaplayer.SVGAImageView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页
 */
class IndexFragment : BaseFragment(), View.OnClickListener {

    /**
     * Titles and pages are matched by index, so the adapter pairs mTitleList[i] with
     * mFragmentList[i]; both are assigned only in init.
     */
    private lateinit var mTitleList: List<String>
    private lateinit var mFragmentList: List<Fragment>

    override fun getLayoutId(): Int = R.layout.fragment_index

    override fun useEventBus(): Boolean = true

    override fun init() {
        // The top padding equals the status bar height, which keeps the header's content below the
        // system bar.
        view!!.findViewById<ConstraintLayout>(R.id.ll_home_title).setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        view!!.findViewById<ImageView>(R.id.iv_search).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_index_rank).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_one_key_hello).setOnClickListener(this)
        view!!.findViewById<SVGAImageView>(R.id.svg_welfare_index).setOnClickListener(this)
        // Only this branch makes the welfare icon visible; in the other branch it keeps the
        // visibility set in the layout.
        if (UserDao.isGirl()) {
            view!!.findViewById<SVGAImageView>(R.id.svg_welfare_index).visibility = View.VISIBLE
            loadSvg(mActivity!!, view!!.findViewById<SVGAImageView>(R.id.svg_welfare_index), "index_welfare_money")
            // MODE_FIXED divides the width evenly among the three tabs, while the five tabs in the
            // other branch use MODE_SCROLLABLE so they can overflow and scroll.
            view!!.findViewById<TabLayout>(R.id.tab_layout_index).tabMode = TabLayout.MODE_FIXED
            mTitleList = mutableListOf("关注", "大厅", "新人")
            mFragmentList = mutableListOf(
                ConcernFragment.getInstance(ConcernFragment.TYPE_CONCERN),
                ConcernFragment.getInstance(ConcernFragment.TYPE_RECOMMEND),
                ConcernFragment.getInstance(ConcernFragment.TYPE_NEWEST)
            )
        } else {
            view!!.findViewById<TabLayout>(R.id.tab_layout_index).tabMode = TabLayout.MODE_SCROLLABLE
            mTitleList = mutableListOf("关注", "推荐", "新人", "清纯", "高颜值")
            mFragmentList = mutableListOf(
                ConcernFragment.getInstance(ConcernFragment.TYPE_CONCERN),
                ConcernFragment.getInstance(ConcernFragment.TYPE_RECOMMEND),
                ConcernFragment.getInstance(ConcernFragment.TYPE_NEWEST),
                ConcernFragment.getInstance(ConcernFragment.TYPE_PURE),
                ConcernFragment.getInstance(ConcernFragment.TYPE_BEAUTY)
            )
        }
        // childFragmentManager is used because the pages are nested inside this fragment.
        view!!.findViewById<ViewPager>(R.id.viewpager_home).adapter =
            BaseFragmentPagerAdapter(mFragmentList, mTitleList, childFragmentManager)

        // setupWithViewPager builds the tabs from the adapter's page titles, so the adapter has to
        // be set first.
        view!!.findViewById<TabLayout>(R.id.tab_layout_index).setupWithViewPager(view!!.findViewById<ViewPager>(R.id.viewpager_home))
        // Index 1 is "大厅" in the three-tab set and "推荐" in the five-tab set. It is selected before
        // the listener is added, so onTabSelected never runs for it, and its custom view is set by
        // hand on the next line.
        view!!.findViewById<ViewPager>(R.id.viewpager_home).currentItem = 1
        view!!.findViewById<TabLayout>(R.id.tab_layout_index).getTabAt(1)?.customView = getTabTextView(mActivity!!, mTitleList[1], R.color.color_white, true)

        view!!.findViewById<TabLayout>(R.id.tab_layout_index).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Clearing the custom view makes the tab fall back to its default text rendering.
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The label comes from the tab's own title, with an empty string if that title is
                // null.
                tab?.customView = getTabTextView(mActivity!!, tab?.text?.toString() ?: "", R.color.color_white, true)
            }

        })
    }

    /**
     * A null view or an unknown id matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_search -> IndexSearchActivity.actionIndexSearch(mActivity!!)
            R.id.tv_index_rank -> {
                UmengEvent.eventRank()
                PersonRankActivity.actionRank(mActivity!!)
            }
            R.id.tv_one_key_hello -> {
                UmengEvent.eventOneKeySayHello()
                // toggle shows the popup when it is hidden and hides it when it is showing.
                showPopup(mActivity!!, OneKeyHelloPopup(mActivity!!)).toggle()
            }
            R.id.svg_welfare_index -> {
                BaseWebActivity.actionWebView(mActivity!!, Constants.URL_WELFARE_DIVIDE)
            }
        }
    }

    /**
     * Runs on the main thread because it changes the ViewPager. event.position indexes
     * mFragmentList, so valid values are 0–2 or 0–4 depending on which branch init took.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun selectCurrentIndex(event: EventSelectIndex) {
        view!!.findViewById<ViewPager>(R.id.viewpager_home).currentItem = event.position
    }
}
