/*
 * Shows a bottom sheet where the user picks a gold-coin recharge plan and a payment channel, then
 * starts the payment. On creation it registers with EventBus, builds two lists and requests the
 * plans and channels from the server, preselecting the last entry of each. The pay button checks
 * the chosen channel and asks the optional callback for permission. It then hands the channel, the
 * plan position and a non-VIP flag to PayProxy. The sheet closes on a payment result or on an
 * EventWxPaySuccess event, and unregisters from EventBus when dismissed.
 */
package cn.galvivel.android.ui.popup

import android.app.Activity
import android.content.Context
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
import cn.galvivel.android.entity.wallet.recharge.RechargeInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.weight.CommonItemDecoration
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.UmengEvent
import cn.galvivel.android.utils.progress.ObserverResponseListener
import cn.galvivel.android.utils.showCenterToast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.core.BottomPopupView

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Both lists follow one selection pattern: each adapter keeps its own selectIndex and redraws
 * every row when it changes.
 */
class GoldCoinChargePopup(context: Context) : BottomPopupView(context) {
    /**
     * 充值金额列表适配器
     */
    private lateinit var mRechargeAmountAdapter: RechargeAmountAdapter

    /**
     * 支付方式列表适配器
     */
    private lateinit var mPayWayAdapter: PayWayAdapter

    /**
     * Lets the caller veto the payment: the callback runs on each valid pay tap, and a false
     * result stops the charge before any request is built.
     */
    constructor(context: Context, callBack: () -> Boolean):this(context){
        mCallBack = callBack
    }

    /**
     * Kotlin runs this initializer before the secondary constructor body, so a supplied callback
     * replaces this default, which always allows payment.
     */
    private var mCallBack: () -> Boolean = { true }

    override fun onCreate() {
        super.onCreate()
        // Registration lets onWxPaySuccess receive the WeChat success event while the sheet is
        // open; it is undone in onDismiss.
        EventBus.getDefault().register(this)
        initView()
    }

    override fun onDismiss() {
        super.onDismiss()
        EventBus.getDefault().unregister(this)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_recharge_gold_coin
    }

    private fun initView() {
        val rechargeAmountRecyclerView = findViewById<RecyclerView>(R.id.recycler_noble_price)
        val payWayRecyclerView = findViewById<RecyclerView>(R.id.recycler_pay_way)
        val tvPayNow = findViewById<TextView>(R.id.tv_pay_now)

        // Plans are laid out three per row.
        rechargeAmountRecyclerView.layoutManager = GridLayoutManager(context, 3)
        rechargeAmountRecyclerView.addItemDecoration(
            CommonItemDecoration(
                20, 0,
                10, 10
            )
        )
        mRechargeAmountAdapter = RechargeAmountAdapter()
        rechargeAmountRecyclerView.adapter = mRechargeAmountAdapter

        payWayRecyclerView.layoutManager = LinearLayoutManager(context)
        payWayRecyclerView.addItemDecoration(CommonItemDecoration(16))
        mPayWayAdapter = PayWayAdapter()
        payWayRecyclerView.adapter = mPayWayAdapter

        // The request is asynchronous, so both lists stay empty until onNext fills them; the click
        // listeners below only move the highlighted row.
        loadRechargePlan()
        mRechargeAmountAdapter.setOnItemClickListener { _, _, position ->
            mRechargeAmountAdapter.setRechargeIndex(position)
        }

        mPayWayAdapter.setOnItemClickListener { _, _, position ->
            mPayWayAdapter.setRechargeIndex(position)
        }

        tvPayNow.setOnClickListener {
            // A pay way without a type, or one marked paused, cannot take the payment.
            val payWay = mPayWayAdapter.getSelectedPayWay() ?: return@setOnClickListener
            if (payWay.type == null || !payWay.isEnabled) {
                showCenterToast(R.string.please_select_recharge_type)
                return@setOnClickListener
            }
            // The callback is consulted only after the channel check passes.
            if (mCallBack()) {
                val payParams = HashMap<String, Any?>()
                // type was checked non-null above, so the !! and the direct tag access hold here.
                payParams["payway"] = mPayWayAdapter.getSelectedPayWay()!!.type.tag
                // The plan is sent as its position in the list, not as a field of PlanBean.
                payParams["plan"] = mRechargeAmountAdapter.selectIndex
                payParams["vip"] = false

                // Type value 1 selects Alipay; every other value, including 2, uses WeChat,
                // matching the icons chosen in PayWayAdapter.convert.
                var channel = PayWay.WX_PAY
                if (mPayWayAdapter.getSelectedPayWay()?.type?.value == 1) {
                    UmengEvent.eventPayNow("支付宝")
                    channel = PayWay.ALI_PAY
                } else {
                    UmengEvent.eventPayNow("微信")
                }
                // context is cast to Activity, so the popup must be built with an Activity context
                // or this cast throws ClassCastException.
                PayProxy.pay(
                    channel, payParams, context as Activity,
                    object : PayResultListener {
                        override fun onSuccess(data: String) {
                            dismiss()
                        }

                        // Any failure shows a toast and closes the sheet; isPay is not consulted.
                        override fun onFailure(msg: String, isPay: Boolean) {
                            showCenterToast("充值失败")
                            dismiss()
                        }

                    })
            }
        }
    }

    /**
     * A WeChat success posted on EventBus also closes the sheet; delivery on the main thread lets
     * dismiss touch the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxPaySuccess(event: EventWxPaySuccess) {
        dismiss()
    }

    /**
     * 请求套餐列表及支付方式
     **/
    private fun loadRechargePlan() {
        Api.getBaseModel()
            .subscribe(
                context,
                Api.getApiService().rechargeInit(),
                object : ObserverResponseListener<BaseResponse<RechargeInfo>>() {
                    override fun onNext(t: BaseResponse<RechargeInfo>) {
                        // A failed or empty response leaves both lists empty and the pay button
                        // inert.
                        if (!t.isOk() || t.data == null) return
                        mPayWayAdapter.setNewData(t.data.payway)
                        // Preselects the last pay way: three entries give index 2, while an empty
                        // list gives -1, which marks no row.
                        mPayWayAdapter.setRechargeIndex(t.data.payway.size - 1)

                        mRechargeAmountAdapter.setNewData(t.data.plan)
                        // The last plan is preselected the same way, so a plan list of 6 starts at
                        // index 5.
                        mRechargeAmountAdapter.setRechargeIndex(t.data.plan.size - 1)
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable) {

                    }
                })
    }


    inner class RechargeAmountAdapter :
        BaseQuickAdapter<RechargeInfo.PlanBean, BaseViewHolder>(R.layout.item_recharge_money) {
        /**
         * Sent by the pay button as the "plan" value; only setRechargeIndex changes it.
         */
        var selectIndex = 0
            private set

        override fun convert(helper: BaseViewHolder, item: RechargeInfo.PlanBean) {
            helper.setText(
                R.id.tv_recharge_amount, item.amount.toString()
            )
            helper.setText(
                R.id.tv_recharge_discount, "¥" + item.money
            )
            // Selection is matched against the adapter position, so the highlight follows
            // selectIndex after each notifyDataSetChanged.
            helper.itemView.isSelected = selectIndex == helper.adapterPosition
            helper.setGone(R.id.iv_amount_select, selectIndex == helper.adapterPosition)
            // The tick image depends on the user's gender as reported by UserDao.
            if (UserDao.isGirl()) {
                helper.setImageResource(R.id.iv_amount_select, R.mipmap.img_amount_select_girl)
            } else {
                helper.setImageResource(R.id.iv_amount_select, R.mipmap.img_account_select)
            }
        }

        /**
         * Redraws the whole list so that both the old and the new selection update.
         */
        fun setRechargeIndex(index: Int) {
            selectIndex = index
            notifyDataSetChanged()
        }

    }

    inner class PayWayAdapter : BaseQuickAdapter<RechargeInfo.PaywayBean, BaseViewHolder>(R.layout.item_recharge_type) {
        private var selectIndex = 0

        override fun convert(helper: BaseViewHolder, item: RechargeInfo.PaywayBean) {
            val tvPayWay = helper.getView<TextView>(R.id.tv_pay_way)
            // Rows without a type are left as inflated, and the pay button rejects them as well.
            if (item.type == null) return
            tvPayWay.text = item.type.name
            when (item.type.value) {
                1 -> tvPayWay.setCompoundDrawablesWithIntrinsicBounds(
                    R.mipmap.img_zfb_icon, 0, 0, 0
                )
                2 -> tvPayWay.setCompoundDrawablesWithIntrinsicBounds(
                    R.mipmap.img_wx_icon, 0, 0, 0
                )
            }
            val tvType = helper.getView<TextView>(R.id.tv_type)
            // A paused channel disables its marker view and shows the pause text instead of the
            // selector drawable; only enabled rows can appear selected.
            tvType.isEnabled = item.isEnabled
            if (item.isEnabled) {
                tvType.text = null
                tvType.isSelected = selectIndex == helper.layoutPosition
                if (UserDao.isGirl()) {
                    tvType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_gender_girl_selector, 0)
                } else {
                    tvType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_gender_boy_selector, 0)
                }
            } else {
                // 当前支付通道不可用，显示“暂停服务”
                tvType.setText(R.string.pause_service)
                tvType.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        }

        fun setRechargeIndex(index: Int) {
            selectIndex = index
            notifyDataSetChanged()
        }

        fun getSelectedPayWay(): RechargeInfo.PaywayBean? {
            // Guards only the empty case; otherwise selectIndex is used as is, so it must lie
            // within data.
            if (data.isNullOrEmpty()) return null
            return data[selectIndex]
        }
    }


}
