/*
 * Lists the settings entries and routes every tap through one onClick switch. That switch clears
 * the cache in place, opens the account, about, blacklist and feedback screens through their
 * static launchers, or logs out. initView registers the same listener on all six views and then
 * calls initData, which fills the cache entry with the current total cache size. The cache label
 * is recomputed after clearing, so it reflects whatever remains.
 */
package cn.galvivel.android.ui.activity.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.mine.AboutActivity
import cn.galvivel.android.utils.DataCleanManager
import cn.galvivel.android.utils.UmengEvent

/**
 * description：系统设置
 */

class SettingActivity : BaseActivity(), View.OnClickListener {

    override fun initView() {
        findViewById<TextView>(R.id.tv_clear_cache).setOnClickListener(this)

        //账号与安全
        findViewById<TextView>(R.id.tv_account_security).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_about_app).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_black_list).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_feedback_suggestion).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_exit_login).setOnClickListener(this)

        // This runs after the listeners are set, so the cache row shows its size as soon as the
        // screen opens.
        initData()
    }

    private fun initData() {
        val tvClearCache = findViewById<TextView>(R.id.tv_clear_cache)
        tvClearCache.text = DataCleanManager.getTotalCacheSize(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            //清除缓存
            R.id.tv_clear_cache -> {
                // The size is read again after clearing rather than set to a fixed value, so
                // anything clearAllCache leaves behind still shows in the label.
                DataCleanManager.clearAllCache(this)
                val tvClearCache = findViewById<TextView>(R.id.tv_clear_cache)
                tvClearCache.text = DataCleanManager.getTotalCacheSize(this)
            }

            //账号与安全
            R.id.tv_account_security -> AccountSafetyActivity.actionAccountSafety(this)

            //关于我们
            R.id.tv_about_app -> AboutActivity.actionAbout(this)

            //黑名单
            R.id.tv_black_list -> BlackListActivity.actionBlackList(this)

            //反馈与建议
            R.id.tv_feedback_suggestion -> FeedBackActivity.actionFeedBack(this)

            //退出登录
            R.id.tv_exit_login -> {
                // The logout event call comes before UserDao.logout, which receives this activity
                // and true.
                UmengEvent.eventLoginOut()
                UserDao.logout(this, true)
            }
        }
    }

    companion object {
        fun actionSetting(activity: Activity) {
            activity.startActivity(Intent(activity, SettingActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun getPageName(): String {
        return "设置页"
    }

}
