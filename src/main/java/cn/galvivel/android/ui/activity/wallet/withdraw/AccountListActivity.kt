/*
 * Lists the user's two withdrawal accounts, with Alipay in slot 0 and WeChat in slot 1. The list
 * starts with empty placeholders whose enabled state comes from the launch extras, and
 * loadAccountList then overwrites them with accounts from the server. Tapping a row of an enabled
 * payway, or its bind button, opens AddAccountActivity with type position + 1. An
 * EventRefreshAccount received on the main thread reloads the list. The adapter picks each row's
 * background and button text from the item's payway value and isEnable flag.
 */
package cn.galvivel.android.ui.activity.wallet.withdraw

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import androidx.recyclerview.widget.LinearLayoutManager

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.common.res.ResourceUtil
import cn.galvivel.android.entity.event.EventRefreshAccount
import cn.galvivel.android.entity.wallet.withdraw.BindAccountInfo
import cn.galvivel.android.entity.wallet.withdraw.BindAccountInfo.PaywayBeanX
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.ui.weight.CommonItemDecoration
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import kotlinx.android.synthetic.main.activity_account_list.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 账户列表页
 */
class AccountListActivity : BaseActivity() {


    private lateinit var mAccountListAdapter: AccountListAdapter
    /**
     * Both flags are read once in initView. They set each placeholder's isEnable and decide
     * whether a row click opens the bind page.
     */
    private var mAlipayEnable: Boolean = false
    private var mWxEnable: Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_account_list

    override fun getPageName(): String? = "账户列表页"

    override fun useEventBus(): Boolean = true

    companion object {

        private const val EXTRA_ALIPAY_ENABLE = "extra_alipay_enable"
        private const val EXTRA_WX_ENABLE = "extra_wx_enable"

        /**
         * A missing extra reads as false, so both entries would show as disabled.
         */
        fun actionAccountList(activity: Activity, alipayEnable: Boolean, wxEnable: Boolean) {
            val intent = Intent(activity, AccountListActivity::class.java)
            intent.putExtra(EXTRA_ALIPAY_ENABLE, alipayEnable)
            intent.putExtra(EXTRA_WX_ENABLE, wxEnable)
            activity.startActivity(intent)
        }
    }

    override fun initView() {

        mAlipayEnable = intent.getBooleanExtra(EXTRA_ALIPAY_ENABLE, false)
        mWxEnable = intent.getBooleanExtra(EXTRA_WX_ENABLE, false)

        rv_account_list.layoutManager = LinearLayoutManager(this)
        mAccountListAdapter = AccountListAdapter()
        rv_account_list.addItemDecoration(CommonItemDecoration(20))
        rv_account_list.adapter = mAccountListAdapter
        // 微信、支付宝数据
        for (i in 0..1) {
            // Slot index i gets payway value i + 1, so Alipay is 1 and WeChat is 2.
            // loadAccountList reverses this with value - 1 to find the slot it overwrites.
            val paywayBeanX = BindAccountInfo.PaywayBeanX()
            paywayBeanX.name = ""
            paywayBeanX.account = ""
            val payway = BindAccountInfo.PaywayBeanX.PaywayBean()
            payway.name = if (i == 0) "支付宝" else "微信"
            payway.value = i + 1
            paywayBeanX.isEnable = if (i == 0) mAlipayEnable else mWxEnable

            paywayBeanX.payway = payway
            mAccountListAdapter.addData(paywayBeanX)
        }
        // Shows 0 of 2 until a successful load supplies the server's current and total limits.
        tv_update_num.text = ResourceUtil.getString(this, R.string.account_update_num,
            0, 2)
        // Runs after the two placeholders exist, because onNext writes into the adapter data by
        // index.
        loadAccountList()
        // Position 0 means Alipay and any other position means WeChat. The click does nothing when
        // the matching launch flag is false.
        mAccountListAdapter.setOnItemClickListener { adapter, view, position ->
            when (position) {
                0 -> if (mAlipayEnable) AddAccountActivity.actionAddAccount(this@AccountListActivity, position + 1)
                else -> if (mWxEnable) AddAccountActivity.actionAddAccount(this@AccountListActivity, position + 1)
            }

        }

        mAccountListAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tv_update_bind) {
                // position + 1 gives the account type, so 0 becomes 1 (Alipay) and 1 becomes 2
                // (WeChat). convert registers this child click only on enabled rows.
                AddAccountActivity.actionAddAccount(this@AccountListActivity, position + 1)
            }
        }
    }

    private fun loadAccountList() {
        // Errors are ignored, so the list keeps its placeholders or the last loaded data.
        Api.getBaseModel().subscribe(this, Api.getApiService().accountList(), object : ObserverResponseListener<BaseResponse<BindAccountInfo>>() {
            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
            }

            override fun onNext(response: BaseResponse<BindAccountInfo>) {
                if (response.isOk && response.data?.payway != null) {
                    response.data.payway.forEach {
                        // Every account the server returns is shown as enabled, whatever the
                        // launch flag said. Row clicks still follow mAlipayEnable and mWxEnable.
                        it.isEnable = true
                        // The value must be 1 or 2 to match one of the two seeded slots. For
                        // example, value 2 replaces the WeChat placeholder at index 1.
                        mAccountListAdapter.data[it.payway.value - 1] = it
                        mAccountListAdapter.notifyDataSetChanged()
                    }
                    // The count text changes only when the response is ok and carries a payway
                    // list.
                    tv_update_num.text = ResourceUtil.getString(this@AccountListActivity, R.string.account_update_num,
                        response.data?.limit?.current, response.data?.limit?.total)
                }
            }
        })
    }

    /**
     * Reloads the list when AddAccountActivity posts an EventRefreshAccount after a successful
     * bind.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventRefreshAccount) {
        loadAccountList()
    }


    private inner class AccountListAdapter : BaseQuickAdapter<PaywayBeanX, BaseViewHolder>(R.layout.item_account_list) {
        override fun convert(helper: BaseViewHolder, item: PaywayBeanX) {

            val payway = item.payway
            helper.setText(R.id.tv_pay_way, payway.name)
            helper.setText(R.id.tv_account_name, item.name)
            helper.setText(R.id.tv_account_num, item.account)
            // 根据是否禁用 显示不同背景图片
            if (item.isEnable) {
                // Payway value 1 gets the Alipay artwork, and any other value gets the WeChat
                // artwork.
                helper.setBackgroundRes(R.id.ll_payway_container,
                    if (payway.value == 1) R.mipmap.img_account_zfb_bg else R.mipmap.img_account_wx_bg)
                helper.setTextColor(R.id.tv_update_bind, mContext.resources.getColor(R.color.text_bind_zfb))
                helper.setBackgroundRes(R.id.tv_update_bind, R.drawable.btn_white_circle_point_selector)
                // An empty account, as on a placeholder, shows the bind-now text. A filled account
                // shows the update-bind text.
                if (TextUtils.isEmpty(item.account)) {
                    helper.setText(R.id.tv_update_bind, mContext.resources.getString(R.string.txt_bind_now))
                } else {
                    helper.setText(R.id.tv_update_bind, mContext.resources.getString(R.string.update_bind))
                }
                helper.addOnClickListener(R.id.tv_update_bind)
            } else {
                helper.setBackgroundRes(R.id.ll_payway_container,
                    if (payway.value == 1) R.mipmap.img_disable_alipay else R.mipmap.img_disable_wechat)
                // Disabled rows clear the button background, show fixed text and register no click
                // listener, so the child click handler never sees them.
                helper.setBackgroundRes(R.id.tv_update_bind, 0)
                helper.setText(R.id.tv_update_bind, "暂不支持绑定")
                helper.setTextColor(R.id.tv_update_bind, mContext.resources.getColor(R.color.color_white))
            }

        }
    }
}
