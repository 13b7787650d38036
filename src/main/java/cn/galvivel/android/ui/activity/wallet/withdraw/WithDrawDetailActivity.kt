/*
 * Shows one failed withdrawal record passed in as a serializable extra: when it was made, the
 * actual amount, and its status text as the failure reason.
 */
package cn.galvivel.android.ui.activity.wallet.withdraw

import android.app.Activity
import android.content.Intent
import android.widget.TextView

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.entity.wallet.withdraw.WithdrawHistoryInfo

import com.blankj.utilcode.util.TimeUtils

class WithDrawDetailActivity : BaseActivity() {

    /**
     * Must equal the literal key used in actionWithDrawDetail, since the companion cannot read
     * this instance field.
     */
    private val EXTRA_DATA = "extra_data"
    override fun getLayoutId(): Int {
        return R.layout.activity_withdraw_fail
    }

    override fun getPageName(): String {
        return "提现详情页"
    }

    override fun initView() {
        val data = intent.getSerializableExtra(EXTRA_DATA)
        // A missing extra, or one of another type, leaves the layout's default texts in place.
        if (data != null && data is WithdrawHistoryInfo.RecordsBean) {
            handleData(data)
        }
    }

    /**
     * 处理数据
     */
    private fun handleData(data: WithdrawHistoryInfo.RecordsBean) {
        findViewById<TextView>(R.id.tv_withdraw_time).run {
            // time_created is in seconds, so it is scaled to milliseconds before formatting: 1,600
            // becomes 1,600,000 ms.
            text = String.format("提现时间：%s", TimeUtils.millis2String(data.time_created.toLong() * 1000))
        }
        findViewById<TextView>(R.id.tv_withdraw_money).run {
            text = String.format("提现金额：¥%s", data.money_actual)
        }
        findViewById<TextView>(R.id.tv_withdraw_reason).run {
            text = String.format("失败原因：%s", data.status_text)
        }
    }

    companion object {
        fun actionWithDrawDetail(activity: Activity, data: WithdrawHistoryInfo.RecordsBean) {
            val intent = Intent(activity, WithDrawDetailActivity::class.java)
            intent.putExtra("extra_data", data)
            activity.startActivity(intent)
        }
    }
}
