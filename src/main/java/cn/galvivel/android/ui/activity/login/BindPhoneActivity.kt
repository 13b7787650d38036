/*
 * Binds a phone number to the current account. onClick checks the phone and code fields in a fixed
 * order, and bindPhone sends them to the server. On success, the stored logged-in user gets the
 * number and the bound flag, and the screen closes. Callers that passed flag true also get
 * RESULT_CODE back for their REQUEST_CODE. A response that is not ok only shows the server
 * message.
 */
package cn.galvivel.android.ui.activity.login

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.setting.AccountSafetyActivity
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.blankj.utilcode.util.RegexUtils

import kotlinx.android.synthetic.main.activity_bind_phone.*

import java.util.HashMap

class BindPhoneActivity : BaseLoginActivity(), View.OnClickListener {

    companion object {

        private const val EXTRA_BIND_FLAG = "extra_bind_flag"

        const val REQUEST_CODE = 0x2694
        const val RESULT_CODE = 0x2695//绑定成功以后，回调到该界面

        //flag 是否是从帐号安全页面进入的该页面
        fun actionBindPhone(activity: Activity, flag: Boolean = false) {
            val intent = Intent(activity, BindPhoneActivity::class.java)
            intent.putExtra(EXTRA_BIND_FLAG, flag)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_bind_phone

    override fun getPageName(): String = "绑定手机"

    override fun initView() {
        super.initView()
        tv_login.setOnClickListener(this)
        tv_send_code.setOnClickListener(this)
    }

    private fun bindPhone(params: HashMap<String, String>) {
        Api.getBaseModel()
                .subscribe(this, Api.getApiService().bindPhone(params), object : ObserverResponseListener<BaseResponse<Any>>() {
                    override fun onNext(response: BaseResponse<Any>) {
                        if (response.isOk()) {
                            // This updates and saves the logged-in user's record; with no logged-in
                            // user, nothing is written.
                            UserDao.loginUserInfo()?.apply {
                                mobile = params["mobile"]
                                mobile_bind_completed = true
                                save()
                            }
                            // Without the flag, finish runs with no result set, so the caller
                            // receives the default cancelled result instead of RESULT_CODE.
                            if (intent.getBooleanExtra(EXTRA_BIND_FLAG, false)) {
                                setResult(RESULT_CODE, Intent(this@BindPhoneActivity, AccountSafetyActivity::class.java))
                            }
                            finish()
                        } else {
                            showMessage(response.message)
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    }

                })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_send_code -> {//发送验证码
                getCode(edt_phone, tv_send_code)
            }
            R.id.tv_login -> {//绑定
                // Checks run in this order: empty phone, phone format, empty code. The first
                // failure shows its message and stops. This emptiness check uses the raw text, so
                // a phone made only of spaces passes here and then fails the format check after
                // trimming.
                if (TextUtils.isEmpty(edt_phone.text.toString())) {
                    showMessage(R.string.please_input_phone)
                    return
                }
                val phone = edt_phone.text.toString().trim()

                if (!RegexUtils.isMobileExact(phone)) {
                    showMessage(R.string.phone_is_error)
                    return
                }

                if (TextUtils.isEmpty(edt_code.text)) {
                    showMessage(R.string.please_input_code)
                    return
                }

                val code = edt_code.text.toString().trim()

                // The mobile and verify_code entries form the request. bindPhone later reads
                // mobile back from this same map to save it on the user.
                val params = HashMap<String, String>()
                params["mobile"] = phone
                params["verify_code"] = code

                bindPhone(params)

            }
        }
    }
}
