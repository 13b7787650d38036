/*
 * A bottom sheet for buying a VIP plan: it loads plan prices and pay ways from the server, lets
 * the user pick one of each, starts a payment through PayProxy and, once the payment is confirmed,
 * reloads the user's VIP level. Selection lives in two places that must agree: each adapter keeps
 * the highlighted row, and the popup keeps the chosen days in mPlanPosition and the pay way in
 * mPayType and mPayWay. Both the direct pay callback and the EventWxPaySuccess event end in
 * loadUserVipLevel, which stores the level, hands its text to the caller and closes the popup.
 */
package cn.galvivel.android.ui.popup

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.common.pay.PayProxy
import cn.galvivel.android.common.pay.PayResultListener
import cn.galvivel.android.common.pay.PayWay
import cn.galvivel.android.entity.event.EventWxPaySuccess
import cn.galvivel.android.entity.user.UserVipInfo
import cn.galvivel.android.entity.wallet.recharge.VipInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.MainActivity
import cn.galvivel.android.ui.weight.CommonItemDecoration
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.UmengEvent
import cn.galvivel.android.utils.progress.ObserverResponseListener
import cn.galvivel.android.utils.showCenterToast

import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.core.BottomPopupView

import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registers itself with EventBus for its whole visible life, so onCreate and onDismiss must stay
 * paired.
 */
class NobleChargePopup : BottomPopupView {

    private lateinit var mPriceAdapter: PriceAdapter
    private lateinit var mPayWayAdapter: PayWayAdapter
    /**
     * Receives the current VIP level text after a successful payment; the default does nothing.
     */
    private var mCallBack: (String) -> Unit = {}
    /**
     * Index into the server's plan list; it picks which plan's prices are shown and is also sent
     * as the prefix of the plan field.
     */
    private var mIndex = 0
    private var mContent = ""
    private var mContext: Context? = null
    /**
     * Tag of the chosen pay way; empty means no usable pay way is chosen, which blocks paying.
     */
    private var mPayWay = ""
    /**
     * Days of the chosen price, kept as a string; empty means no price is chosen yet.
     */
    private var mPlanPosition = ""
    // 2 = Alipay, 1 = WeChat
    private var mPayType = PayWay.ALI_PAY


    /**
     * Used by callers; the single-argument constructor alone leaves mIndex at 0, the title empty
     * and the callback a no-op.
     */
    constructor(index: Int, content: String, context: Context, callBack: (String) -> Unit) : this(context) {
        mCallBack = callBack
        mIndex = index
        mContent = content
    }

    constructor(context: Context) : super(context) {
        mContext = context
    }

    /**
     * The popup's layout exists by now, so initView can look up its views.
     */
    override fun onCreate() {
        super.onCreate()
        UmengEvent.eventRecharge()
        EventBus.getDefault().register(this)
        initView()
    }

    /**
     * Unregisters here so the EventBus registration made in onCreate does not outlive the popup.
     */
    override fun onDismiss() {
        super.onDismiss()
        EventBus.getDefault().unregister(this)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_charge_noble
    }


    private fun initView() {

        val priceRecyclerView = findViewById<RecyclerView>(R.id.recycler_noble_price)
        val payWayRecyclerView = findViewById<RecyclerView>(R.id.recycler_pay_way)
        val payNowView = findViewById<TextView>(R.id.tv_pay_now)
        val titleView = findViewById<TextView>(R.id.tv_recharge_title)

        titleView.text = mContent

        priceRecyclerView.layoutManager = GridLayoutManager(context, 3)
        mPriceAdapter = PriceAdapter()
        priceRecyclerView.adapter = mPriceAdapter

        mPriceAdapter.setOnItemClickListener { _, _, position ->
            mPlanPosition = mPriceAdapter.data[position].days.toString()
            mPriceAdapter.setSelectIndex(position)
        }

        payWayRecyclerView.layoutManager = LinearLayoutManager(context)
        payWayRecyclerView.addItemDecoration(CommonItemDecoration(16))
        mPayWayAdapter = PayWayAdapter()
        payWayRecyclerView.adapter = mPayWayAdapter

        loadVipPlan()

        // Picking a row updates both the highlight and the values that payMoney reads, using the
        // same type mapping as loadVipPlan.
        mPayWayAdapter.setOnItemClickListener { _, _, position ->
            val bean = mPayWayAdapter.setSelectIndex(position)
            mPayType = if (bean.type.value == 1) PayWay.ALI_PAY else PayWay.WX_PAY
            // A paused pay way is no choice: paying then asks for another.
            mPayWay = if (bean.isEnabled) bean.type.tag else ""
        }

        payNowView.setOnClickListener {

            // The pay-way check runs first, so a paused pay way gives the pay-way prompt even when
            // a price is chosen.
            if (TextUtils.isEmpty(mPayWay)) {
                showCenterToast(R.string.please_select_recharge_type)
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(mPlanPosition)) {
                showCenterToast(R.string.please_select_vip_money)
                return@setOnClickListener
            }


            // Anything other than Alipay is reported as WeChat, matching the mapping above.
            if (mPayType != PayWay.ALI_PAY) {
                UmengEvent.eventPayNow("微信")
            } else {
                UmengEvent.eventPayNow("支付宝")
            }


            payMoney(mPayType, mPayWay, mPlanPosition)
        }

    }


    /**
     * The plan field joins the plan index and the chosen days: with mIndex 0 and a 30-day price it
     * is "0:30".
     */
    private fun payMoney(payType: Int, payWay: String, planPosition: String) {
        val map = HashMap<String, Any>()
        map["payway"] = payWay
        map["plan"] = mIndex.toString() + ":" + planPosition
        map["vip"] = true

        // The popup's context must be an Activity here, because the cast is unchecked.
        PayProxy.pay(payType, map, mContext as Activity, object : PayResultListener {
            override fun onSuccess(data: String) {
                showCenterToast(data)
                // A payment that finishes through this listener confirms itself; a WeChat payment
                // may instead arrive through onWxPaySuccess.
                loadUserVipLevel()
            }

            override fun onFailure(msg: String, isPay: Boolean) {
                showCenterToast(msg)
            }
        })
    }


    /**
     * Delivered on the main thread, so loadUserVipLevel and its toasts run there; only events
     * whose status is true count.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxPaySuccess(event: EventWxPaySuccess) {
        if (event.status) {
            loadUserVipLevel()
        }
    }

    /***************************************
     *****      charge plan api      *****
     ***************************************/
    private fun loadVipPlan() {
        // Called once from initView, after both adapters exist, since onNext writes into both.
        Api.getBaseModel()
            .subscribe(context,
                Api.getApiService().vipInit(),
                object : ObserverResponseListener<BaseResponse<VipInfo>>() {
                    override fun onNext(t: BaseResponse<VipInfo>) {
                        if (t.isOk && t.data != null) {
                            // Only the prices of the plan at mIndex are shown; mIndex must be a
                            // valid index into the returned plan list.
                            mPriceAdapter.setNewData(t.data.plan[mIndex].money)
                            mPayWayAdapter.setNewData(t.data.payway)

                            // Preselects the last price and the last pay way, so the user can pay
                            // at once; both lists need at least one entry, because index size - 1
                            // is read back.
                            val price = mPriceAdapter.setSelectIndex(mPriceAdapter.data.size - 1)
                            val payWay = mPayWayAdapter.setSelectIndex(mPayWayAdapter.data.size - 1)
                            mPlanPosition = price.days.toString()
                            mPayType = if (payWay.type.value == 1) PayWay.ALI_PAY else PayWay.WX_PAY
                            mPayWay = if (payWay.isEnabled) payWay.type.tag else ""
                        } else {
                            showCenterToast("VIP充值方案请求失败")
                        }
                    }

                    // A network error leaves both lists empty and the selections unset, so the pay
                    // button keeps asking for a choice.
                    override fun onError(e: ExceptionHandle.ResponeThrowable) {}
                })
    }

    /**
     * Shared end step for both payment paths; it runs again for each confirmation it receives.
     */
    private fun loadUserVipLevel() {
        Api.getBaseModel()
            .subscribe(context,
                Api.getApiService().loadUserLevel(UserDao.userId),
                object : ObserverResponseListener<BaseResponse<UserVipInfo>>() {
                    override fun onNext(t: BaseResponse<UserVipInfo>) {
                        if (t.isOk && t.data != null) {
                            // The level is cached as JSON in UserDao before the caller is told, so
                            // the callback can already read it.
                            UserDao.userVipLevel = GsonUtils.toJson(t.data)
                            mCallBack.invoke(t.data.current.text)
                            this@NobleChargePopup.dismiss()
                            // Any other screen the popup stood on is finished once the payment
                            // has gone through, so after paying the user lands back on
                            // MainActivity.
                            if (mContext !is MainActivity) {
                                (mContext as Activity).finish()
                            }
                        } else {
                            showCenterToast(t.message)
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                        showCenterToast("充值失败")
                    }
                })
    }

    /***************************************
     *****        price adapter        *****
     ***************************************/
    inner class PriceAdapter :
        BaseQuickAdapter<VipInfo.PlanBean.MoneyBean, BaseViewHolder>(R.layout.item_noble_price) {

        /**
         * -1 means no row is highlighted until setSelectIndex is called.
         */
        private var selectIndex = -1


        override fun convert(helper: BaseViewHolder, item: VipInfo.PlanBean.MoneyBean) {

            // setGone shows the view when its flag is true, so only the selected row shows the
            // check mark.
            helper.setGone(R.id.iv_price_select, selectIndex == helper.adapterPosition)
            helper.setText(R.id.tv_price_day, item.days.toString() + "天")
            helper.setText(R.id.tv_price_amount, "¥" + item.money)

            // The tag depends on the row's position, not on the price data: the second row gets
            // one tag style, the third another, and every other row has its tag hidden and
            // cleared, so recycled views lose a tag left by an earlier bind.
            when (helper.adapterPosition) {
                1 -> {
                    helper.setGone(R.id.tv_price_sale_tag, true)
                    helper.setText(R.id.tv_price_sale_tag, "优惠")
                    helper.setBackgroundRes(R.id.tv_price_sale_tag, R.drawable.shape_price_sale_tag)
                }

                2 -> {
                    helper.setGone(R.id.tv_price_sale_tag, true)
                    helper.setText(R.id.tv_price_sale_tag, "超值")
                    helper.setBackgroundRes(R.id.tv_price_sale_tag, R.drawable.shape_price_spuer_sale_tag)
                }

                else -> {
                    helper.setGone(R.id.tv_price_sale_tag, false)
                    helper.setText(R.id.tv_price_sale_tag, "")
                    helper.setBackgroundRes(R.id.tv_price_sale_tag, 0)
                }
            }

        }

        /**
         * Redraws every row so the old highlight clears, and returns the chosen item so the caller
         * can read its days.
         */
        fun setSelectIndex(index: Int): VipInfo.PlanBean.MoneyBean {
            this.selectIndex = index
            notifyDataSetChanged()
            return data[index]
        }


    }

    /***************************************
     *****      pay way adapter        *****
     ***************************************/
    inner class PayWayAdapter : BaseQuickAdapter<VipInfo.PaywayBean, BaseViewHolder>(R.layout.item_recharge_type) {

        /**
         * Same -1 rule as the price adapter.
         */
        private var selectIndex = -1

        override fun convert(helper: BaseViewHolder, item: VipInfo.PaywayBean) {
            val type = item.type
            helper.setText(R.id.tv_pay_way, type.name)
            val pay = helper.getView<TextView>(R.id.tv_pay_way)
            pay.setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (type.value == 1) R.mipmap.img_zfb_icon else R.mipmap.img_wx_icon,
                0, 0, 0
            )

            val type_tag = helper.getView<TextView>(R.id.tv_type)
            // A paused pay way is drawn as disabled and shows the pause text instead of a selector
            // icon.
            type_tag.isEnabled = item.isEnabled

            if (item.isEnabled) {
                type_tag.text = ""
                // Only enabled rows can show as selected; a paused row may still be picked, but
                // then mPayWay stays empty.
                type_tag.isSelected = selectIndex == helper.adapterPosition
                type_tag.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_gender_boy_selector, 0)

            } else {
                type_tag.setText(R.string.pause_service)
                type_tag.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }

        }

        /**
         * Works like the price adapter's method: it stores the index, redraws all rows and returns
         * the chosen pay way.
         */
        fun setSelectIndex(index: Int): VipInfo.PaywayBean {
            this.selectIndex = index
            this.notifyDataSetChanged()
            return data[index]
        }


    }

}
