/*
 * Builds a VIP plan screen with one tab per plan fetched from the server, and opens a charge popup
 * for the selected tab. Entry goes through actionNoble, which opens the screen only when UserDao
 * holds VIP info. initView wires the buttons and calls loadData. The server response fills the
 * plan, payway and privilege lists that the charge button reads, so the button does nothing until
 * a response with plans has arrived. The user's current level picks the starting tab and decides
 * where the charge button shows once pages change.
 */
package cn.galvivel.android.ui.activity.wallet.recharge

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseFragmentPagerAdapter
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.wallet.recharge.VipInfo
import cn.galvivel.android.entity.wallet.recharge.VipInfo.PaywayBean
import cn.galvivel.android.entity.wallet.recharge.VipInfo.PlanBean
import cn.galvivel.android.entity.wallet.recharge.VipInfo.PrivilegesBean
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.fragment.recharge.NobleFragment
import cn.galvivel.android.ui.popup.NobleChargePopup
import cn.galvivel.android.ui.popup.VipUpgradeDesPopup
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.progress.ObserverResponseListener
import cn.galvivel.android.utils.showPopup

import com.google.android.material.tabs.TabLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation

/**
 * 类描述：贵族中心
 */
class NobleCenterActivity : BaseActivity() {
    /**
     * Assigned only in a successful response, so reading it earlier throws.
     */
    private lateinit var mPagerAdapter: BaseFragmentPagerAdapter
    /**
     * Titles and fragments are appended in step, so index i of each belongs to plan i. Nothing
     * clears them.
     */
    private var mTitleList: MutableList<String> = ArrayList()
    private var mFragmentList: MutableList<Fragment> = ArrayList()
    private var mPrivilegeList: ArrayList<PrivilegesBean> = ArrayList()
    private var mPaywayList: List<PaywayBean> = ArrayList()
    private var mNoblePlanList: List<PlanBean> = ArrayList()

    companion object {
        // Does nothing when UserDao has no VIP info, so the screen is never opened without a
        // current level.
        fun actionNoble(activity: Context) {
            val userVipInfo = UserDao.userVipInfo()
            if (userVipInfo != null) {
                activity.startActivity(Intent(activity,NobleCenterActivity::class.java))
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_noble_center

    override fun getPageName() = "贵族中心页"

    override fun getDarkMode() = false

    override fun getTranslucentStatus() = true

    override fun initView() {
        findViewById<ImageView>(R.id.iv_noble_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_upgrade_des).setOnClickListener {
            showPopup(this@NobleCenterActivity, VipUpgradeDesPopup(this@NobleCenterActivity)).show()
        }
        loadData()
        findViewById<TextView>(R.id.tv_charge_noble).setOnClickListener {
            // The tab index is passed to the popup as the plan position; tabs follow the order of
            // the plan list.
            val position = findViewById<TabLayout>(R.id.tab_layout_noble).selectedTabPosition
            // Either list is empty before the response arrives or after it failed, so the tap is
            // ignored.
            if (mNoblePlanList.isEmpty() || mPaywayList.isEmpty()) return@setOnClickListener
            XPopup.Builder(this@NobleCenterActivity)
                .enableDrag(false)
                .popupAnimation(PopupAnimation.TranslateFromBottom)
                .asCustom(NobleChargePopup(
                    position,
                    "尊贵的${UserDao.userVipInfo()?.current?.text}VIP用户\n加速升级可享受更多权限",
                    this,{})).show()
        }
    }

    private fun loadData() {
        //获取用户当前贵族等级
        val currentVipLevel = UserDao.userVipInfo()?.current?.value ?: 1
        // A missing level counts as 1, which selects the first tab.
        Api.getBaseModel().subscribe(
            this, Api.getApiService().vipInit(), object : ObserverResponseListener<BaseResponse<VipInfo>>() {
                override fun onNext(t: BaseResponse<VipInfo>) {
                    // Only a non-empty plan list builds the pager; otherwise the server message is
                    // shown and the page stays empty.
                    if (t.isOk() && t.data != null && t.data.plan.isNotEmpty()) {
                        //1、贵族特权列表
                        mPrivilegeList = t.data.privileges as ArrayList<PrivilegesBean>
                        //2、充值购买方式列表
                        mPaywayList = t.data.payway
                        //3、贵族计划列表
                        mNoblePlanList = t.data.plan
                        // Each plan becomes a tab titled by its level text and a fragment that
                        // gets the shared privilege list.
                        for (bean in t.data.plan) {
                            mTitleList.add(bean.level.text)
                            val fragment = NobleFragment.getInstance(bean, mPrivilegeList)
                            mFragmentList.add(fragment)
                        }
                        //绑定适配器
                        mPagerAdapter =
                            BaseFragmentPagerAdapter(mFragmentList, mTitleList, supportFragmentManager)
                        findViewById<TabLayout>(R.id.tab_layout_noble).setupWithViewPager(findViewById(R.id.viewpager_noble))
                        findViewById<ViewPager>(R.id.viewpager_noble).adapter = mPagerAdapter
                        //设置当前权限等级的导航
                        findViewById<ViewPager>(R.id.viewpager_noble).currentItem = currentVipLevel - 1
                        // The listener is added after currentItem is set, so the first jump does
                        // not run onPageSelected. The button on the starting tab keeps the
                        // visibility from the layout until the user changes page.
                        findViewById<ViewPager>(R.id.viewpager_noble).addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
                            override fun onPageScrollStateChanged(state: Int) { }

                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) { }

                            override fun onPageSelected(position: Int) {
                                val tvChargeNoble = findViewById<TextView>(R.id.tv_charge_noble)
                                // Hides the button for the current level and below. For example,
                                // level 3 gives current index 2, so pages 0 to 2 hide it and page
                                // 3 shows it.
                                tvChargeNoble.visibility = if (position <= currentVipLevel - 1) View.GONE else View.VISIBLE
                            }
                        })
                    } else showMessage(t.message)
                }

                // On a failed call only a message appears; the lists stay empty, so the charge
                // button remains inert.
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    showMessage(e.localizedMessage)
                }
            })
    }
}
