/*
 * Runs the withdrawal screen. It loads pay ways, amount plans and balances from the server into
 * two list adapters, lets the user pick one of each, and submits the pair as a withdrawal request.
 * The pay-way adapter writes the chosen way's tag into mPayWay while drawing its rows. The plan
 * adapter keeps the chosen row index, and that index is what gets sent as the plan. Posting an
 * EventRefreshAccount reloads everything, and a successful request closes the screen.
 */
package cn.galvivel.android.ui.activity.wallet.withdraw

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.event.EventRefreshAccount
import cn.galvivel.android.entity.wallet.withdraw.WithdrawInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描述 提现页面
 */
class WithDrawActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mWithDrawPlanAdapter: WithDrawPlanAdapter
    private lateinit var mWithDrawPayWayAdapter: WithDrawPayWayAdapter
    /**
     * Tag of the selected pay way. Empty means none is chosen, and submission is blocked. Only the
     * pay-way adapter's convert sets it, when it draws a bound, selected row, and each successful
     * reload clears it.
     */
    private var mPayWay = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_withdraw
    }

    override fun getPageName(): String {
        return "提现页"
    }

    override fun initView() {
        findViewById<LinearLayout>(R.id.ll_withdraw_container).run {
            setBackgroundResource(if (UserDao.isGirl()) R.mipmap.img_withdraw_girl else R.mipmap.img_withdraw_boy)
        }

        findViewById<RecyclerView>(R.id.recycler_withdraw_type).run {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(this@WithDrawActivity)
            mWithDrawPayWayAdapter = WithDrawPayWayAdapter()
            adapter = mWithDrawPayWayAdapter
        }

        findViewById<RecyclerView>(R.id.recycler_withdraw_money).run {
            isNestedScrollingEnabled = false
            layoutManager = GridLayoutManager(this@WithDrawActivity, 2)
            mWithDrawPlanAdapter = WithDrawPlanAdapter()
            adapter = mWithDrawPlanAdapter
        }
        // Tapping an amount tile makes its row index the selection and redraws the grid.
        mWithDrawPlanAdapter.setOnItemClickListener { _, _, position ->
            mWithDrawPlanAdapter.setSelectPosition(position)
        }

        // Only taps on the tv_type child reach here, since convert registers that child on every
        // row. A bound way becomes the selection. An unbound one opens AddAccountActivity with the
        // way's type value instead of being selected.
        mWithDrawPayWayAdapter.setOnItemChildClickListener { _, view, position ->
            val item = mWithDrawPayWayAdapter.data[position]
            if (view.id == R.id.tv_type) {
                if (item.isBind) {
                    mWithDrawPayWayAdapter.setSelectPosition(position)
                } else {
                    AddAccountActivity.actionAddAccount(this@WithDrawActivity, item.type.value)
                }
            }
        }
        // Runs only after both adapters exist, because the response handler writes into them.
        loadWithDrawData()
        findViewById<TextView>(R.id.tv_forward).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_look_bind_account).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_apply_withdraw).setOnClickListener(this)
    }

    /**
     * Each posted event reloads the lists and balances on the main thread, which drops any earlier
     * choices.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventRefreshAccount) {
        loadWithDrawData()
    }

    /**
     * 加载提现初始化信息
     */
    private fun loadWithDrawData() {
        val request = Api.getApiService().withdrawInit()
        Api.getBaseModel().subscribe(this, request, object : ObserverResponseListener<BaseResponse<WithdrawInfo>>() {
            override fun onNext(t: BaseResponse<WithdrawInfo>) {
                // The lists are replaced. The pay-way row index carries over to the new data, and
                // the amount must be chosen again.
                if (t.isOk()) {
                    // Earlier choices are dropped; drawing a bound, selected row records the pay
                    // way again.
                    mPayWay = ""
                    mWithDrawPlanAdapter.setSelectPosition(-1)
                    //刷新提现方式
                    mWithDrawPayWayAdapter.setNewData(t.data.payway)
                    //刷新提现金额
                    mWithDrawPlanAdapter.run { setNewData(t.data.plans) }
                    //刷新账户余额
                    findViewById<TextView>(R.id.tv_account_total).run { text = t.data.balance.toString() }
                    //刷新可提现余额
                    findViewById<TextView>(R.id.tv_withdraw_total).run { text = t.data.money.toString() }
                } else {
                    // A response that is not ok leaves the lists, balances and choices as they
                    // were and only shows its message.
                    showMessage(t.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                showMessage(e?.localizedMessage)
            }
        })
    }

    /**
     * 申请提现
     */
    private fun withdrawRequest(params: HashMap<String, Any>) {
        val request = Api.getApiService().withdrawRequest(params)
        Api.getBaseModel().subscribe(this, request, object : ObserverResponseListener<BaseResponse<Any>>() {
            override fun onNext(t: BaseResponse<Any>?) {
                // Success needs an ok response whose data is a String. That string is shown and
                // the screen closes. An ok response with other data, or a null response, shows its
                // message (possibly null) and keeps the screen open.
                if (t != null && t.isOk() && t.data is String) {
                    showMessage(t.data as String)
                    finish()
                } else {
                    showMessage(t?.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                showMessage(e?.localizedMessage)
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            //提现记录
            R.id.tv_forward -> {
                WithdrawRecordActivity.actionWithDrawRecord(this)
            }

            //立即提现
            R.id.tv_apply_withdraw -> {
                // The pay way is checked before the amount, so with neither chosen only the
                // pay-way prompt appears.
                if (TextUtils.isEmpty(mPayWay)) {
                    showMessage(R.string.please_select_type)
                    return
                }
                if (mWithDrawPlanAdapter.selectPlan < 0) {
                    showMessage(R.string.please_select_money)
                    return
                }
                val params = HashMap<String, Any>()
                params["payway"] = mPayWay
                // The plan is sent as the tile's row index in the grid, not as an amount: picking
                // the third tile sends 2.
                params["plan"] = mWithDrawPlanAdapter.selectPlan
                withdrawRequest(params)
            }

            //绑定账户
            R.id.tv_look_bind_account -> {
                // Builds one flag per kind from the loaded rows. Type value 1 sets isZhiFuBao, and
                // any other value sets isWx, each copied from the row's isEnabled, so among
                // repeated kinds the last row wins. With no rows loaded, both flags stay false.
                var isZhiFuBao = false
                var isWx = false
                mWithDrawPayWayAdapter.data.forEach {
                    if (it.type.value == 1) {
                        isZhiFuBao = it.isEnabled
                    } else {
                        isWx = it.isEnabled
                    }
                }
                AccountListActivity.actionAccountList(this, isZhiFuBao, isWx)
            }

        }
    }

    /**
     * Returns true so the screen takes part in event bus delivery, which the onMessageEvent
     * subscriber depends on.
     */
    override fun useEventBus(): Boolean {
        return true
    }

    companion object {
        /**
         * Needs no extras, because the screen loads its own data in initView.
         */
        fun actionWithDraw(activity: Activity) {
            activity.startActivity(Intent(activity, WithDrawActivity::class.java))
        }
    }

    /**
     * 提现方式适配器
     */
    private inner class WithDrawPayWayAdapter : BaseQuickAdapter<WithdrawInfo.PaywayBean, BaseViewHolder>(R.layout.item_withdraw_type) {

        /**
         * Row index of the chosen pay way. It starts at 1, so the second row counts as selected
         * once it is drawn enabled and bound. Reloads leave it unchanged.
         */
        private var selectIndex = 1

        /**
         * Type values 1 and 2 get their own icons here; any other value gets no icon set by this
         * method.
         */
        override fun convert(helper: BaseViewHolder, item: WithdrawInfo.PaywayBean) {
            helper.setText(R.id.tv_pay_way, item.type?.name)
            when (item.type?.value) {
                1 -> helper.getView<TextView>(R.id.tv_pay_way).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.img_zfb_icon, 0, 0, 0)
                2 -> helper.getView<TextView>(R.id.tv_pay_way).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.img_wx_icon, 0, 0, 0)
            }
            helper.setEnabled(R.id.tv_type, item.isEnabled)
            val view = helper.getView<TextView>(R.id.tv_type)
            // Three states: disabled shows pause_service with no selector, enabled but unbound
            // shows not_bind, and enabled and bound shows the gender selector drawable and can be
            // selected.
            if (item.isEnabled) {
                if (item.isBind) {
                    helper.setText(R.id.tv_type, null)
                    // Selection is decided by position at draw time. mPayWay therefore changes
                    // only when the row at selectIndex is enabled, bound and actually redrawn.
                    view.isSelected = helper.adapterPosition == selectIndex
                    //设置选中的类型
                    if (view.isSelected) {
                        mPayWay = item.type.tag
                    }
                    val drawableId = if (UserDao.isGirl()) R.drawable.btn_gender_girl_selector else R.drawable.btn_gender_boy_selector
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0)
                } else {
                    helper.setText(R.id.tv_type, R.string.not_bind)
                    // A recycled bound row drops its selector and selection.
                    view.isSelected = false
                    view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
            } else {
                helper.setText(R.id.tv_type, R.string.pause_service)
                view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
            // Registers the child click that the listener set up in initView handles.
            helper.addOnClickListener(R.id.tv_type)
        }

        /**
         * Redraws every row, so the old row loses its selected state and the new row writes its
         * tag into mPayWay.
         */
        fun setSelectPosition(position: Int) {
            selectIndex = position
            //刷新选中的类型
            notifyDataSetChanged()
        }
    }

    /**
     * 提现金额适配器
     */
    private inner class WithDrawPlanAdapter : BaseQuickAdapter<WithdrawInfo.PlansBean, BaseViewHolder>(R.layout.item_withdraw_money) {
        /**
         * -1 means no amount is chosen. onClick refuses to submit while selectPlan is negative.
         */
        private var selectPosition = -1
        override fun convert(helper: BaseViewHolder, item: WithdrawInfo.PlansBean) {
            helper.setText(R.id.tv_money, item.money.toString() + "元")
            helper.setText(R.id.tv_service_charge, "手续费￥" + item.service_money.toString())
            helper.setImageResource(R.id.img_select, if (UserDao.isGirl()) R.mipmap.img_amount_select_girl else R.mipmap.img_account_select)
            // The check mark and the item's selected state both follow selectPosition, so a full
            // redraw is enough to move the selection.
            helper.getView<View>(R.id.img_select).visibility = if (selectPosition == helper.adapterPosition) View.VISIBLE else View.GONE
            helper.itemView.isSelected = selectPosition == helper.adapterPosition
        }

        fun setSelectPosition(position: Int) {
            selectPosition = position
            //刷新选中的金额
            notifyDataSetChanged()
        }

        val selectPlan: Int
            get() = selectPosition
    }
}
