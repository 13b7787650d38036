/*
 * Logs in with a phone number and a verification code. onClick validates the fields, adds the
 * channel id and passes the map to phoneLogin. When the response is ok and carries user data, that
 * data is stored through UserDao.login and then handed to handleJump. Otherwise the server message
 * is shown.
 */
package cn.galvivel.android.ui.activity.login

import android.text.TextUtils
import android.view.View

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.user.LoginUserInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.UmengEvent
import cn.galvivel.android.utils.getChannelId
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.blankj.utilcode.util.RegexUtils

import kotlinx.android.synthetic.main.activity_mobile_login.*

import java.util.HashMap

class MobileLoginActivity : BaseLoginActivity(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.activity_mobile_login

    override fun getPageName(): String = "手机号码登录页"

    override fun initView() {
        super.initView()
        tv_login.setOnClickListener(this)
        tv_send_code.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_send_code -> {//发送验证码
                getCode(edt_phone, tv_send_code)
            }
            R.id.tv_login -> {//登录
                // Recorded on every tap of the login button, before validation, so taps that fail
                // the checks below are still counted.
                UmengEvent.eventLoginWay("其他手机号码登录")
                if (TextUtils.isEmpty(edt_phone.text)) {
                    showMessage(R.string.please_input_phone)
                    return
                }
                val phone = edt_phone.text.toString().trim()

                if (!RegexUtils.isMobileExact(phone)) {
                    showMessage(R.string.phone_is_error)
                    return
                }

                // Checked only after the phone has passed both its empty and format checks, so at
                // most one message is shown per tap.
                if (TextUtils.isEmpty(edt_code.text)) {
                    showMessage(R.string.please_input_code)
                    return
                }

                val code = edt_code.text.toString().trim()

                val params = HashMap<String, String>()
                params["mobile"] = phone
                params["verify_code"] = code
                // Besides the phone and code, the login request also carries the channel id from
                // getChannelId.
                params["channel_id"] = getChannelId(this)

                //请求手机号码登录接口
                phoneLogin(params)
            }
        }
    }

    private fun phoneLogin(map: HashMap<String, String>) {
        Api.getBaseModel()
                .subscribe(this, Api.getApiService().phoneLogin(map), object : ObserverResponseListener<BaseResponse<LoginUserInfo>>() {
                    override fun onNext(response: BaseResponse<LoginUserInfo>) {
                        // Both conditions are needed. An ok response without data falls to the
                        // else branch and shows the message instead of logging in.
                        if (response.isOk() && response.data != null) {
                            response.data?.let {
                                UserDao.login(it)
                                handleJump(it)
                            }
                        } else {
                            showMessage(response.message)
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    }

                })
    }
}
