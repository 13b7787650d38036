/*
 * Shows the recharge screen. initView builds two adapters and then requests the recharge options
 * and the current balance, and those callbacks fill the adapters and the balance text. Each
 * adapter keeps one selected index, which item taps change and notifyDataSetChanged redraws. The
 * recharge button reads both selections, builds a request map and hands it to PayProxy. A pay
 * success callback or a successful EventWxPaySuccess from the event bus runs loadBalance again,
 * which also copies the balance into the logged-in user record.
 */
package cn.galvivel.android.ui.activity.wallet.recharge

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.common.pay.PayProxy
import cn.galvivel.android.common.pay.PayResultListener
import cn.galvivel.android.common.pay.PayWay
import cn.galvivel.android.entity.event.EventWxPaySuccess
import cn.galvivel.android.entity.user.UserInfo
import cn.galvivel.android.entity.wallet.recharge.RechargeInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.weight.CommonItemDecoration
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.UmengEvent
import cn.galvivel.android.utils.progress.ObserverResponseListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.activity_recharge.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RechargeActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mPayWayAdapter: PayWayAdapter
    private lateinit var mRechargeAmountAdapter: RechargeAmountAdapter

    companion object {
        fun actionRecharge(activity: Context) {
            activity.startActivity(Intent(activity, RechargeActivity::class.java))
        }
    }

    override fun initView() {
        // The background image follows UserDao.isGirl(): the girl image when true, the boy image
        // otherwise.
        rl_recharge_container.setBackgroundResource(
            if (UserDao.isGirl()) {
                R.mipmap.img_withdraw_girl
            } else {
                R.mipmap.img_withdraw_boy
            }
        )

        tv_recharge_history.setOnClickListener(this)
        tv_immediately_recharge.setOnClickListener(this)

        //充值
        recycler_recharge_money.layoutManager = GridLayoutManager(this, 3)
        mRechargeAmountAdapter = RechargeAmountAdapter()
        recycler_recharge_money.isNestedScrollingEnabled = false
        recycler_recharge_money.addItemDecoration(CommonItemDecoration(20, 0, 10, 10))
        recycler_recharge_money.adapter = mRechargeAmountAdapter

        //支付方式
        recycler_recharge_type.layoutManager = LinearLayoutManager(this)
        mPayWayAdapter = PayWayAdapter()
        recycler_recharge_type.isNestedScrollingEnabled = false
        recycler_recharge_type.adapter = mPayWayAdapter

        //充值记录
        tv_recharge_history.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        // The line above assigns the paint flags outright, which replaces every earlier flag
        // including anti-aliasing, so anti-aliasing has to be switched back on here.
        tv_recharge_history.paint.isAntiAlias = true


        // Both requests start only after the adapters exist, because their callbacks write into
        // the two adapters and the balance view.
        rechargeInit()
        loadBalance()

        // A tap only moves the highlight. Nothing is charged until the recharge button is pressed.
        mPayWayAdapter.setOnItemClickListener { _, _, position ->
            mPayWayAdapter.setRechargeIndex(position)
        }

        mRechargeAmountAdapter.setOnItemClickListener { _, _, position ->
            mRechargeAmountAdapter.setRechargeIndex(position)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_recharge
    }

    //充值相关信息加载
    private fun rechargeInit() {
        Api.getBaseModel().subscribe(this,
            Api.getApiService().rechargeInit(),
            object : ObserverResponseListener<BaseResponse<RechargeInfo>>() {
                override fun onNext(response: BaseResponse<RechargeInfo>) {
                    // A response that is not ok, or has no data, only shows the server message and
                    // leaves both lists empty.
                    if (response.isOk() && response.data != null) {
                        mRechargeAmountAdapter.setNewData(response.data.plan)
                        mPayWayAdapter.setNewData(response.data.payway)
                        // The last entry of each list starts selected; for example, three plans
                        // give index 2. With an empty list the index becomes -1, which matches no
                        // row, and getSelectedPayWay still returns null because it checks for
                        // emptiness first.
                        mPayWayAdapter.setRechargeIndex(mPayWayAdapter.data.size - 1)
                        mRechargeAmountAdapter.setRechargeIndex(mRechargeAmountAdapter.data.size - 1)
                    } else {
                        showMessage(response.message)
                    }
                }

                // Failures show nothing. Both lists then stay empty, so the recharge button stops
                // at the null pay way check.
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                }
            })
    }

    private fun loadBalance() {
        Api.getBaseModel().subscribe(this, Api.getApiService().loadUserBalance(),
            object : ObserverResponseListener<BaseResponse<UserInfo.BalanceBean>>() {
                override fun onNext(t: BaseResponse<UserInfo.BalanceBean>?) {
                    // The balance updates only when the response is ok and carries data. The value
                    // is also written into the stored login user when one exists, through the safe
                    // call.
                    if (t != null && t.isOk() && t.data != null) {
                        tv_account_total.text = t.data.balance.toString()
                        UserDao.loginUserInfo()?.balance = (t.data.balance)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {

                }
            })
    }

    /**
     * 充值记录 / 立即充值
     */
    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.tv_recharge_history -> {
                RechargeRecordActivity.actionRechargeRecord(this)
            }

            R.id.tv_immediately_recharge -> {
                // Null here means the pay way list is empty, so the tap does nothing.
                if (mPayWayAdapter.getSelectedPayWay() == null) {
                    return
                }
                // A pay way marked paused cannot take the payment.
                if (!mPayWayAdapter.getSelectedPayWay()!!.isEnabled) {
                    showMessage(R.string.please_select_recharge_type)
                    return
                }
                UmengEvent.eventRecharge()
                val map = HashMap<String, Any>()
                // The payway value is the selected way's type tag. The plan value is the list
                // position of the selected amount, not a field of the plan, and vip is always
                // false on this screen.
                map.put("payway", mPayWayAdapter.getSelectedPayWay()!!.type.tag)
                map.put("plan", mRechargeAmountAdapter.selectIndex)
                map.put("vip", false)

                var type: Int = PayWay.ALI_PAY
                // A type value of 1 maps to Alipay. Any other value, including 2, maps to WeChat
                // Pay, and each branch logs its own analytics event.
                if (mPayWayAdapter.getSelectedPayWay()!!.type.value == 1) {
                    type = PayWay.ALI_PAY
                    UmengEvent.eventPayNow("支付宝")
                } else {
                    type = PayWay.WX_PAY
                    UmengEvent.eventPayNow("微信")
                }

                // On success only the balance is reloaded; on failure the listener's message is
                // shown.
                PayProxy.pay(type, map, this, object : PayResultListener {
                    override fun onSuccess(data: String?) {
                        loadBalance()
                    }

                    override fun onFailure(msg: String?, isPay: Boolean) {
                        showMessage(msg)
                    }
                })
            }
        }
    }

    /**
     * 充值金额
     */
    private inner class RechargeAmountAdapter :
        BaseQuickAdapter<RechargeInfo.PlanBean, BaseViewHolder>(R.layout.item_recharge_money) {
        /**
         * This is the position of the highlighted amount. Other code can read it, but only
         * setRechargeIndex can change it.
         */
        var selectIndex = 0
            private set

        override fun convert(helper: BaseViewHolder, item: RechargeInfo.PlanBean) {

            helper.setText(R.id.tv_recharge_amount, item.amount.toString())
            helper.setText(R.id.tv_recharge_discount, "¥" + item.money)
            with(helper.itemView) {
                // The selected state of the whole row drives its selector styling, and it is
                // compared against adapterPosition.
                isSelected = selectIndex == helper.adapterPosition
            }
            // The check icon is visible only on the selected row and gone on all others.
            helper.setGone(R.id.iv_amount_select, selectIndex == helper.adapterPosition)
            if (UserDao.isGirl()) {
                helper.setImageResource(R.id.iv_amount_select, R.mipmap.img_amount_select_girl)
            } else {
                helper.setImageResource(R.id.iv_amount_select, R.mipmap.img_account_select)
            }
        }

        /**
         * Every row is redrawn, because both the previously selected row and the new one have to
         * change.
         */
        fun setRechargeIndex(index: Int) {
            selectIndex = index
            notifyDataSetChanged()
        }

    }


    /**
     * 充值方式
     */
    private inner class PayWayAdapter :
        BaseQuickAdapter<RechargeInfo.PaywayBean, BaseViewHolder>(R.layout.item_recharge_type) {
        /**
         * This starts at 0 until rechargeInit moves it to the last pay way.
         */
        private var selectIndex = 0

        override fun convert(helper: BaseViewHolder, item: RechargeInfo.PaywayBean) {

            val tv_pay_way = helper.getView<TextView>(R.id.tv_pay_way)

            // Rows whose type is null get no text, icon or state set here.
            if (item.type != null) {
                tv_pay_way.text = item.type.name

                // Only type values 1 and 2 set a leading icon.
                when (item.type.value) {
                    // 1支付宝  2微信
                    1 -> {
                        tv_pay_way.setCompoundDrawablesWithIntrinsicBounds(
                            R.mipmap.img_zfb_icon,
                            0, 0, 0
                        );
                    }

                    2 -> {
                        tv_pay_way.setCompoundDrawablesWithIntrinsicBounds(
                            R.mipmap.img_wx_icon,
                            0, 0, 0
                        );
                    }
                }

                val tv_type = helper.getView<TextView>(R.id.tv_type)
                // A disabled way shows the pause text with no selector drawable. onClick also
                // refuses it at its isEnabled check.
                tv_type.isEnabled = item.isEnabled
                if (item.isEnabled) {
                    tv_type.text = null
                    // Selection is compared against layoutPosition, unlike the amount adapter,
                    // which uses adapterPosition.
                    tv_type.isSelected = selectIndex == helper.layoutPosition
                    // The selector image follows UserDao.appGirlStyle, while the amount check icon
                    // follows UserDao.isGirl().
                    if (UserDao.appGirlStyle) {
                        tv_type.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.btn_gender_girl_selector,
                            0
                        )
                    } else {
                        tv_type.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.btn_gender_boy_selector,
                            0
                        )
                    }
                } else {
                    tv_type.setText(R.string.pause_service)
                    tv_type.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
            }
        }

        fun setRechargeIndex(index: Int) {
            selectIndex = index
            notifyDataSetChanged()
        }

        /**
         * Returns null when the data is null or empty; otherwise it returns the item at
         * selectIndex.
         */
        fun getSelectedPayWay(): RechargeInfo.PaywayBean? {
            data?.let {
                if (it.isEmpty()) {
                    return null
                }
                return data.get(selectIndex)
            }
            return null
        }

    }


    //event
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxPaySuccess(event: EventWxPaySuccess) {
        // Only a successful status reloads the balance. The handler runs on the main thread
        // because loadBalance ends up writing to views.
        if (event.status) {
            loadBalance()
        }
    }

    override fun getPageName(): String {
        return "充值页"
    }

    /**
     * Returning true opts this screen into the event bus, which onWxPaySuccess relies on to
     * receive events.
     */
    override fun useEventBus(): Boolean {
        return true
    }
}
