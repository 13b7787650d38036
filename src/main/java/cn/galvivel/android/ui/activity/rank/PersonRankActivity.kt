/*
 * Shows two ranking lists in swipeable tabs and closes when the back arrow is tapped. initView
 * builds one RankListFragment per entry of rankTypeList and passes the fragments, with mTitleList,
 * to a BaseFragmentPagerAdapter. It then binds the TabLayout to the same ViewPager so that each
 * tab follows its page.
 */
package cn.galvivel.android.ui.activity.rank

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseFragmentPagerAdapter
import cn.galvivel.android.ui.fragment.RankListFragment
import com.google.android.material.tabs.TabLayout

class PersonRankActivity : BaseActivity(), View.OnClickListener {

    private var mFragmentList = mutableListOf<Fragment>()
    /**
     * Titles pair with rankTypeList by index, so "魅力榜" labels the "glamour" page and "财富榜" labels
     * the "rich" page. Both lists must keep the same length and order.
     */
    private var mTitleList = mutableListOf("魅力榜", "财富榜")
    private var rankTypeList = mutableListOf("glamour", "rich")

    companion object {
        fun actionRank(activity: Context) =
            activity.startActivity(Intent(activity, PersonRankActivity::class.java))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_rank_list
    }

    override fun getPageName(): String {
        return "排行榜页"
    }

    override fun getTranslucentStatus(): Boolean {
        return true
    }

    override fun getDarkMode(): Boolean? {
        return false
    }

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        // Fragments are added in rankTypeList order, and that order decides which title each page
        // gets.
        rankTypeList.forEach { item ->
            mFragmentList.add(RankListFragment.getInstance(item))
        }
        findViewById<ViewPager>(R.id.viewpager_rank).adapter = BaseFragmentPagerAdapter(
            mFragmentList,
            mTitleList,
            supportFragmentManager
        )
        // This runs after the adapter is set, so the tabs are created from that adapter's page
        // titles.
        findViewById<TabLayout>(R.id.tab_layout_rank).setupWithViewPager(findViewById(R.id.viewpager_rank))
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.iv_back -> finish()
        }
    }
}
