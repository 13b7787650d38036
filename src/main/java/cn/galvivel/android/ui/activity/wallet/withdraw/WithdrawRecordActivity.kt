/*
 * Shows a two-page screen where a ViewPager holds an income record fragment and a withdraw
 * fragment, and a TabLayout is linked to it with titles taken from the same list. initView sets up
 * the back button, the pager adapter, the tab linkage and a selection listener. The listener gives
 * only the selected tab a custom text view and clears it when the tab loses selection. Other
 * screens open it through actionWithDrawRecord, and the back icon closes it.
 */
package cn.galvivel.android.ui.activity.wallet.withdraw

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseFragmentPagerAdapter
import cn.galvivel.android.ui.fragment.IncomeRecordFragment
import cn.galvivel.android.ui.fragment.WithDrawFragment
import cn.galvivel.android.utils.getTabTextView
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_mine_friends.*

/**
 * @Dec 提现记录
 */
class WithdrawRecordActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutId() = R.layout.activity_mine_friends

    override fun initView() {
        iv_friends_back.setOnClickListener(this)
        // Titles pair with fragments by index, so this list and fragmentList must stay the same
        // length and order.
        val tabArray = mutableListOf("钻石明细", "提现记录")
        val fragmentList = ArrayList<Fragment>()
        fragmentList += IncomeRecordFragment.getInstance("income")
        fragmentList += WithDrawFragment()
        viewpager_friends.adapter = BaseFragmentPagerAdapter(fragmentList, tabArray, supportFragmentManager)
        // The tabs are created here from the adapter's page titles, and onTabSelected reads those
        // titles back through tab.text.
        tab_layout_friends.setupWithViewPager(viewpager_friends)
        tab_layout_friends.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Clearing the custom view returns the tab to its default look, so only the
                // selected tab shows the styled view.
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    tab.customView = getTabTextView(this@WithdrawRecordActivity, tab.text.toString())
                }
            }
        })
        // The listener is added after setup has already selected the first tab, so it never fires
        // for that tab. The next line sets its custom view by hand, or page 0 would look
        // unselected until the user switches tabs.
        viewpager_friends.currentItem = 0
        tab_layout_friends?.getTabAt(0)?.customView = getTabTextView(this, tabArray[0])
    }

    override fun getPageName()="提现记录"

    override fun onClick(v: View?) {
        when (v?.id) {
            // The back icon is the only view registered with this listener.
            R.id.iv_friends_back -> {
                finish()
            }
        }
    }

    companion object {
        /**
         * Passes no extras, so the screen always opens on the first page.
         */
        fun actionWithDrawRecord(activity: Activity) {
            val intent = Intent(activity, WithdrawRecordActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
