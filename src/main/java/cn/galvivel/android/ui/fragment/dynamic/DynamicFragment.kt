/*
 * Hosts the two dynamic-feed tabs in a ViewPager under a TabLayout, plus a button for publishing a
 * post. The pager opens on index 1, the TYPE_FIND fragment. The selected tab gets a custom white
 * text view, which is cleared again when the tab is unselected. The publish button first checks
 * VIP or girl status and then asks for storage and camera permission. onHiddenChanged passes the
 * fragment's visibility to both child fragments, so init must already have filled mFragmentList.
 */
package cn.galvivel.android.ui.fragment.dynamic

import android.Manifest

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseFragment
import cn.galvivel.android.base.BaseFragmentPagerAdapter
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.dynamic.PublishDynamicActivity
import cn.galvivel.android.utils.UmengEvent
import cn.galvivel.android.utils.getTabTextView
import cn.galvivel.android.utils.requestAppPermissions
import cn.galvivel.android.utils.showCenterToast
import cn.galvivel.android.utils.showVipRechargePopup

import com.blankj.utilcode.util.BarUtils
import com.google.android.material.tabs.TabLayout

import androidx.fragment.app.Fragment

import kotlinx.android.synthetic.main.fragment_dynamic.*

class DynamicFragment : BaseFragment() {

    private lateinit var mFragmentList: MutableList<Fragment>

    override fun getLayoutId(): Int = R.layout.fragment_dynamic

    override fun init() {
        initView()
    }

    private fun initView() {
        // Top padding equal to the status bar height keeps the content below the status bar.
        fl_dynamic_cntainer.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)

        val mTabTitleList = mutableListOf("关注", "发现")
        mFragmentList = mutableListOf()
        // List order must match mTabTitleList: index 0 ("关注") gets TYPE_FOLLOWED and index 1 ("发现")
        // gets TYPE_FIND.
        mFragmentList.add(FindDynamicFragment.getInstance(FindDynamicFragment.TYPE_FOLLOWED))
        mFragmentList.add(FindDynamicFragment.getInstance(FindDynamicFragment.TYPE_FIND))

        viewpager_dynamic.adapter = BaseFragmentPagerAdapter(mFragmentList, mTabTitleList, childFragmentManager)
        tab_layout_dynamic.setupWithViewPager(viewpager_dynamic)
        viewpager_dynamic.currentItem = 1

        // Tab 1 was selected above, before the listener was added, so its custom view has to be
        // set here by hand.
        tab_layout_dynamic?.getTabAt(1)?.customView = getTabTextView(mActivity, mTabTitleList[1], R.color.color_white)
        tab_layout_dynamic.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Removing the custom view brings back the tab's default text.
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView = getTabTextView(mActivity, tab?.text.toString(), R.color.color_white)
            }
        })

        iv_publish_dynamic.setOnClickListener {
            UmengEvent.eventPublishDynamic()

            // Only users who are neither VIP nor girl are stopped; they get the recharge popup and
            // go no further.
            if (!UserDao.isVip() && !UserDao.isGirl()) {

                showVipRechargePopup(mActivity, "立即成为VIP\n只有VIP才能发布动态", 0)
                return@setOnClickListener
            }

            // Both permissions are requested together, and the page opens only when isGrant is
            // true.
            requestAppPermissions(mActivity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA)) { isGrant ->
                if (isGrant) {
                    PublishDynamicActivity.actionPublishDynamic(mActivity)
                } else {
                    showCenterToast("请打开存储和相机权限~")
                }
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each child fragment gets the opposite of hidden, so hiding this fragment marks both tabs
        // invisible.
        for (fragment in mFragmentList) {
            fragment.userVisibleHint = !hidden
        }
    }
}
