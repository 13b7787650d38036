/*
 * Shows the VIP centre: a three-column grid of privileges plus a button that opens a charge popup.
 * initView builds the grid and then calls loadData. loadData fetches VIP info from the API, keeps
 * the pay ways and plans in fields, and fills the grid. The button's click handler reads those
 * fields, so the popup can open only after a successful load.
 */
package cn.galvivel.android.ui.activity.mine

import android.content.Context
import android.content.Intent

import androidx.recyclerview.widget.GridLayoutManager

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.wallet.recharge.VipInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.ui.adapter.NobleAdapter
import cn.galvivel.android.ui.popup.NobleChargePopup
import cn.galvivel.android.ui.weight.CommonItemDecoration
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.UmengEvent
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation

import kotlinx.android.synthetic.main.activity_vip_center.*

class VipCenterActivity : BaseActivity() {
    private lateinit var mNobleAdapter: NobleAdapter
    // Both lists start empty and are swapped out whole in onNext. Until then the click guard keeps
    // the popup closed.
    private var mPaywayList: List<VipInfo.PaywayBean> = ArrayList()
    private var mNoblePlanList: List<VipInfo.PlanBean> = ArrayList()

    companion object {
        fun actionVipCenter(activity: Context) {
            activity.startActivity(Intent(activity, VipCenterActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vip_center
    }

    override fun getPageName(): String {
        return "VIP中心页"
    }

    override fun getDarkMode(): Boolean {
        return false
    }

    override fun getTranslucentStatus(): Boolean {
        return true
    }

    override fun initView() {
        // The adapter must exist before loadData's callback writes privileges into this lateinit
        // field.
        mNobleAdapter = NobleAdapter()
        recycler_vip_benefit.layoutManager = GridLayoutManager(this, 3)
        recycler_vip_benefit.isNestedScrollingEnabled = false
        recycler_vip_benefit.addItemDecoration(CommonItemDecoration(60))
        recycler_vip_benefit.adapter = mNobleAdapter
        loadData()
        tv_charge_noble.setOnClickListener {
            UmengEvent.eventBecomeVip()
            // The charge popup is only offered once plans and pay ways have been loaded
            if (mNoblePlanList.isNotEmpty() && mPaywayList.isNotEmpty()) {
                XPopup.Builder(this).enableDrag(false)
                    .popupAnimation(PopupAnimation.TranslateFromBottom)
                    .asCustom(NobleChargePopup(0, "立即成为VIP\n开启与女神的亲密之旅", this) {
                    })
                    .show()
            }
        }
    }

    private fun loadData() {
        Api.getBaseModel().subscribe(this, Api.getApiService().vipInit(), object :
            ObserverResponseListener<BaseResponse<VipInfo>>() {
            override fun onNext(t: BaseResponse<VipInfo>) {
                if (t.isOk() && t.data != null) {
                    mPaywayList = t.data!!.payway
                    mNoblePlanList = t.data!!.plan

                    // Both counts come from the same list size because every privilege is marked
                    // enabled just below. For example, 5 privileges display as 5/5.
                    tv_noble_level_num.text = "专属特权${t.data!!.privileges.size}/${t.data!!.privileges.size}"
                    t.data!!.privileges.let { bean ->
                        bean.forEach { it.isEnable = true }
                        mNobleAdapter.setNewData(bean)
                    }
                } else {
                    // When the response is not ok or its data is null, the lists keep their old
                    // values. After a failed first load the charge button stays inert.
                    showMessage(t.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                // A failed request only shows its message and leaves the lists and grid untouched.
                showMessage(e.localizedMessage)
            }
        }, true, false)
    }
}
