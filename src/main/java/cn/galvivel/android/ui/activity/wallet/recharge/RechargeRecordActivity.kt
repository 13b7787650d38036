/*
 * Shows the recharge history. initView places an IncomeRecordFragment created with the "pay"
 * argument into fl_fragment_container, and actionRechargeRecord starts this screen from another
 * activity.
 */
package cn.galvivel.android.ui.activity.wallet.recharge

import android.app.Activity
import android.content.Intent
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.ui.fragment.IncomeRecordFragment
import cn.galvivel.android.utils.replaceFragment

/**
 * 充值记录
 */
class RechargeRecordActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_recharge_record
    }

    override fun initView() {

        //充值记录
        val fragment = IncomeRecordFragment.getInstance("pay")
        // This uses the activity's supportFragmentManager, so the layout must contain
        // fl_fragment_container.
        replaceFragment(R.id.fl_fragment_container, fragment, supportFragmentManager)

    }

    override fun getPageName(): String {
        return "充值记录页"
    }

    companion object {
        fun actionRechargeRecord(activity: Activity) {
            val intent = Intent(activity, RechargeRecordActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
