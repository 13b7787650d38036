/*
 * Collects an account, a name and an SMS code for a withdrawal account and sends them to the bind
 * endpoint. On success it posts EventRefreshAccount so AccountListActivity reloads, then closes.
 * The type extra only changes the input hints and is not part of the request. The send-code button
 * stays disabled while a request is pending and until the countdown ends.
 */
package cn.galvivel.android.ui.activity.wallet.withdraw

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.event.EventRefreshAccount
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.countDown
import cn.galvivel.android.utils.progress.ObserverResponseListener

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_add_account.*

import org.greenrobot.eventbus.EventBus

/**
 * 新增/编辑账户页
 */
class AddAccountActivity : BaseActivity(), View.OnClickListener {


    override fun getLayoutId(): Int = R.layout.activity_add_account

    override fun getPageName(): String? = "添加账户"

    companion object {

        private const val EXTRA_ACCOUNT_TYPE = "extra_account_type"

        // 支付宝
        private const val TYPE_ALIPAY = 1

        /**
         * @param type 1-支付宝  2-微信
         */
        fun actionAddAccount(activity: Activity, type: Int) {
            // Type 1 shows the Alipay hints. Any other value shows the WeChat hints.
            val intent = Intent(activity, AddAccountActivity::class.java)
            intent.putExtra(EXTRA_ACCOUNT_TYPE, type)
            activity.startActivity(intent)
        }
    }

    override fun initView() {
        // A missing extra reads as 0 and falls into the WeChat branch.
        when (intent.getIntExtra(EXTRA_ACCOUNT_TYPE, 0)) {
            TYPE_ALIPAY -> {
                edt_account.setHint(R.string.bind_alipay_account_hint)
                edt_bind_nickname.setHint(R.string.bind_alipay_nickname_hint)
            }
            else -> {
                edt_account.setHint(R.string.bind_wechat_account_hint)
                edt_bind_nickname.setHint(R.string.bind_wechat_nickname_hint)
            }
        }

        // If no user is logged in, the phone field shows nothing.
        tv_withdraw_phone.text = UserDao.loginUserInfo()?.mobile

        tv_confirm.setOnClickListener(this)
        tv_send_code.setOnClickListener(this)
    }
    /**
     * 点击事件
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_confirm -> {
                // 获取输入数据，并且提示
                val account = edt_account.text.trim().toString()
                // Inputs are trimmed first, so text made only of spaces counts as empty. The
                // fields are checked in order (account, then name, then code), and the first empty
                // one shows a message and stops the submit.
                if (TextUtils.isEmpty(account)) {
                    showMessage("请输入账号")
                    return
                }

                val name = edt_bind_nickname.text.trim().toString()
                if (TextUtils.isEmpty(name)) {
                    showMessage("请输入账号所对应的姓名")
                    return
                }
                val validCode = edt_code.text.trim().toString()
                if (TextUtils.isEmpty(validCode)) {
                    showMessage("请输入手机验证码")
                    return
                }

                // The request sends only these three keys and carries no account type.
                val params = HashMap<String, Any>()
                params["account"] = account
                params["name"] = name
                params["verify_code"] = validCode
                bindAccount(params)

            }
            R.id.tv_send_code -> {
                sendCode()
            }
        }


    }

    private fun bindAccount(params: HashMap<String, Any>) {
        // Errors are ignored, so the page stays open with the entered data.
        Api.getBaseModel().subscribe(this, Api.getApiService().bindAlipay(params), object : ObserverResponseListener<BaseResponse<Any>>() {
            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
            }

            override fun onNext(response: BaseResponse<Any>?) {
                if (response != null && response.isOk) {
                    showMessage("绑定成功")
                    // 发送一个事件，更新账户列表
                    EventBus.getDefault().post(EventRefreshAccount(true))
                    // The page closes only after a successful bind, after the refresh event has
                    // been posted.
                    finish()
                } else {
                    // Any other response shows the server's message and keeps the page open.
                    showMessage(response?.message)
                }
            }
        })

    }

    /**
     * 发送验证码
     */
    private fun sendCode() {
        // Disabled right away to block repeated requests. The countdown's finish callback, or a
        // failed send, enables it again.
        tv_send_code.isEnabled = false
        Api.getBaseModel().subscribe(this, Api.getApiService().sendBindCode(), object : ObserverResponseListener<BaseResponse<Any>>() {
            // A code that was not sent can be asked for again at once.
            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                tv_send_code.isEnabled = true
            }

            override fun onNext(response: BaseResponse<Any>?) {
                if (response != null && response.isOk) {


                    // The helper is given 60 and true. Each tick writes the value that countDown
                    // passes into the label, and the final block restores the plain label and
                    // re-enables the button.
                    countDown(60, true, { tv_send_code.text = "重新发送(" + it + ")" }) {
                        tv_send_code.text = "重新发送"
                        tv_send_code.isEnabled = true
                    }
                } else {
                    showMessage(response?.message)
                    // A response that is not ok frees the button again, just as an error does.
                    tv_send_code.isEnabled = true
                }
            }
        })
    }
}
