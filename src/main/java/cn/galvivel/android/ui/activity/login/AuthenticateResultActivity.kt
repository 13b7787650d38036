/*
 * Shows the result of an identity verification submission and offers the next step.
 * actionAuthenticateResult puts a status code into the intent, and initView reads it once to pick
 * the result text and the label of the restore-login button. The code is kept so that the button's
 * click handler can later choose between reopening the verification form and starting one-key
 * login.
 */
package cn.galvivel.android.ui.activity.login

import android.app.Activity
import android.content.Intent
import android.widget.TextView

import androidx.core.text.HtmlCompat

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.model.user.UserConfig
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.mine.EditAuthenticateActivity
import cn.galvivel.android.utils.ActivityUtil
import cn.galvivel.android.utils.copyText
import cn.galvivel.android.utils.showCenterToast

class AuthenticateResultActivity : BaseActivity() {
    /**
     * 1 审核中  3 不通过
     */
    private var mAuthenticateType = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_authenticate_result
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_user_id).text = "用户ID:" + UserDao.userId
        // A missing extra gives -1. That value, and any code other than approving or not approved,
        // falls to the else branch, which shows the submission-success text.
        mAuthenticateType = intent.getIntExtra(EXTRA_AUTHENTICATE_CONTENT, -1)
        when (mAuthenticateType) {
            UserConfig.VERIFY_STATUS_APPROVING -> findViewById<TextView>(R.id.tv_authenticate_result).text = "认证审核中,如有疑问,请联系客服微信" + UserDao.serviceWechat
            UserConfig.VERIFY_STATUS_NOT_APPROVED -> {
                findViewById<TextView>(R.id.tv_restore_login).text = "重新认证"
                // FROM_HTML_MODE_LEGACY parses the font tag, so only the rejection phrase is shown
                // in red.
                findViewById<TextView>(R.id.tv_authenticate_result).text = HtmlCompat.fromHtml(
                    "<font color='#d7453a'>认证未通过</font>,如有疑问,请联系客服微信" + UserDao.serviceWechat, HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            }
            else -> findViewById<TextView>(R.id.tv_authenticate_result).text = "提交成功！请联系客服微信" + UserDao.serviceWechat + ",进行视频认证"
        }
        findViewById<TextView>(R.id.tv_copy_wechat).setOnClickListener {
            if (copyText(this@AuthenticateResultActivity, UserDao.serviceWechat)) {
                showCenterToast("复制成功")
            }
        }
        findViewById<TextView>(R.id.tv_restore_login).setOnClickListener {
            if (mAuthenticateType == UserConfig.VERIFY_STATUS_NOT_APPROVED) {
                val loginUserInfo = UserDao.loginUserInfo()
                // Prefills the verification form from the stored login info. With no info, the
                // name is empty and the age is "0".
                EditAuthenticateActivity.actionAuthenticate(this@AuthenticateResultActivity, loginUserInfo?.getName() ?: "", loginUserInfo?.getAge()?.toString() ?: "0")
                finish()
            } else {
                OneKeyLoginActivity.actionOneKeyLogin()
            }
        }
    }

    override fun onBackPressed() {
        // super is not called, so the default back handling does not run and
        // ActivityUtil.INSTANCE.finishAll() runs instead.
        ActivityUtil.INSTANCE.finishAll()
    }

    override fun getPageName(): String {
        return "认证结果页"
    }

    companion object {
        private const val EXTRA_AUTHENTICATE_CONTENT = "extra_authenticate_content"
        fun actionAuthenticateResult(activity: Activity, authenticate: Int) {
            val intent = Intent(activity, AuthenticateResultActivity::class.java)
            intent.putExtra(EXTRA_AUTHENTICATE_CONTENT, authenticate)
            activity.startActivity(intent)
        }
    }
}
