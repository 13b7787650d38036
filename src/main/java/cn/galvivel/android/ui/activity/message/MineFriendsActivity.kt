/*
 * Shows two swipeable pages in a ViewPager, FollowFragment under 关注 and FansFragment under 粉丝,
 * with the tab row linked to the pager. A tab listener puts a custom text view on the tab that
 * becomes selected and removes it from the tab being left, so only the current tab carries it.
 * Leaving by the back icon or the system back key posts EventRefreshFans(true) on the default
 * EventBus before the normal back handling finishes the activity.
 */
package cn.galvivel.android.ui.activity.message

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseFragmentPagerAdapter
import cn.galvivel.android.entity.event.EventRefreshFans
import cn.galvivel.android.ui.fragment.message.FansFragment
import cn.galvivel.android.ui.fragment.message.FollowFragment
import cn.galvivel.android.utils.getTabTextView
import com.google.android.material.tabs.TabLayout
import kotlinx.android.synthetic.main.activity_mine_friends.*
import org.greenrobot.eventbus.EventBus

/**
 * 我的好友界面
 */
class MineFriendsActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_mine_friends
    }

    override fun initView() {
        iv_friends_back.setOnClickListener(this)
        // The titles are in the same order as the fragments added below, so index 0 pairs 关注 with
        // FollowFragment and index 1 pairs 粉丝 with FansFragment.
        val titles = mutableListOf<String>("关注", "粉丝")
        val fragmentList = ArrayList<Fragment>()
        fragmentList.add(FollowFragment())
        fragmentList.add(FansFragment())
        viewpager_friends.adapter = BaseFragmentPagerAdapter(fragmentList, titles, supportFragmentManager)
        tab_layout_friends.setupWithViewPager(viewpager_friends)
        tab_layout_friends.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView = getTabTextView(this@MineFriendsActivity, tab?.text.toString())
            }
        })
        viewpager_friends.currentItem = 0
        // The first tab is already selected before the listener is added, so onTabSelected is not
        // called for it; its custom view is set here from titles[0] instead.
        tab_layout_friends?.getTabAt(0)?.customView = getTabTextView(this, titles[0])

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_friends_back -> {
                onBackPressed()
            }
        }
    }

    /**
     * The back icon and the system back key both pass through here, so the refresh event is posted
     * once per exit, before the activity finishes.
     */
    override fun onBackPressed() {
        EventBus.getDefault().post(EventRefreshFans(true))
        super.onBackPressed()
    }

    override fun getPageName(): String {
        return "我的好友页"
    }

    companion object {
        /**
         * 打开启动
         *
         * @param activity 上下文
         */
        fun actionMineFriend(activity: Activity) {
            val intent = Intent(activity, MineFriendsActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
