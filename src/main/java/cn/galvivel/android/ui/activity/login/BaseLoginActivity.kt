/*
 * Base for login screens that requests SMS codes with a resend countdown and signs in or binds
 * accounts through QQ or WeChat via UMShareAPI. For third-party sign-in, login records whether
 * this is a bind, and getPlatformInfo turns the platform profile map into request params. The
 * params then go to handleBind or handleLogin. A successful login stores the user, and handleJump
 * routes either to profile completion or to loadUserInfo, which picks the next screen from gender
 * and verification status. initView must run first, because mShareAPI is lateinit and both login
 * and onActivityResult use it.
 */
package cn.galvivel.android.ui.activity.login

import android.content.Intent
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.user.LoginUserInfo
import cn.galvivel.android.entity.user.UserInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.LoginType
import cn.galvivel.android.model.user.UserConfig
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.MainActivity
import cn.galvivel.android.ui.activity.mine.EditAuthenticateActivity
import cn.galvivel.android.ui.activity.setting.AccountSafetyActivity
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.UmengEvent
import cn.galvivel.android.utils.countDown
import cn.galvivel.android.utils.getChannelId
import cn.galvivel.android.utils.showCenterToast
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import io.reactivex.disposables.Disposable

import org.json.JSONObject

abstract class BaseLoginActivity : BaseActivity() {
    /**
     * Assigned only in initView, so a subclass that overrides initView must call super. Otherwise
     * login or onActivityResult throws UninitializedPropertyAccessException.
     */
    private lateinit var mShareAPI: UMShareAPI
    /**
     * Remembered in getCode so that startCountDown, which runs later from the async send-code
     * response, updates the same button. It stays null until getCode is first called.
     */
    private var mSendTextView: TextView? = null
    /**
     * Holds the countdown subscription so onDestroy can dispose it.
     */
    private var mDisposable: Disposable? = null
    /**
     * Written in login and read later inside the asynchronous auth callback, where it decides
     * between handleBind and handleLogin.
     */
    private var isBind = false
    public override fun initView() {
        mShareAPI = UMShareAPI.get(this)
    }

    /**
     * 单击登录
     * isbind true:绑定，false:登录
     */
    fun login(type: LoginType, isbind: Boolean) {
        isBind = isbind
        // Only QQ and WEIXIN start authorization; any other LoginType only updates isBind. WeChat
        // is checked for installation first, QQ is not.
        when (type) {
            LoginType.QQ -> {
                UmengEvent.eventLoginWay("QQ")
                getPlatformInfo(SHARE_MEDIA.QQ)
            }
            LoginType.WEIXIN -> if (mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                UmengEvent.eventLoginWay("微信")
                getPlatformInfo(SHARE_MEDIA.WEIXIN)
            } else {
                showCenterToast(R.string.wx_not_install)
            }
            else -> {
            }
        }
    }

    open fun getCode(phoneNumberEditText: EditText, sendTextView: TextView) {
        mSendTextView = sendTextView
        // The emptiness check runs before trimming. Input of "  " therefore passes here, then
        // fails isMobileExact as "" and shows phone_is_error.
        if (TextUtils.isEmpty(phoneNumberEditText.text)) {
            showMessage(R.string.please_input_phone)
            return
        }
        val phone = phoneNumberEditText.text.toString().trim()
        if (!RegexUtils.isMobileExact(phone)) {
            showMessage(R.string.phone_is_error)
            return
        }
        // The keyboard is hidden only after the number passes both checks.
        KeyboardUtils.hideSoftInput(phoneNumberEditText)
        val params = HashMap<String, String>()
        params["mobile"] = phone
        sendPhone(params)
    }

    /**
     * 获取验证码
     */
    private fun sendPhone(params: java.util.HashMap<String, String>) {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().sendCode(params),
            object :
                ObserverResponseListener<BaseResponse<Any?>>() {
                public override fun onNext(response: BaseResponse<Any?>?) {
                    // The countdown starts only when the response is ok; otherwise the server
                    // message is shown. The empty onError below means a failed request shows
                    // nothing here and starts no countdown.
                    if (response != null && response.isOk) {
                        showMessage(R.string.code_send_success)
                        startCountDown()
                    } else {
                        showMessage(response?.message)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {}
            },
            true,
            false
        )
    }

    /**
     * 获取第三方登录结果信息
     */
    private fun getPlatformInfo(platform: SHARE_MEDIA?) {
        mShareAPI.getPlatformInfo(this, platform, object : UMAuthListener {
            public override fun onStart(platform: SHARE_MEDIA?) {}
            public override fun onComplete(
                platform: SHARE_MEDIA,
                i: Int,
                map: Map<String, String>?
            ) {
                // A null or empty profile map is reported the same way as onError and onCancel.
                if (map == null || map.isEmpty()) {
                    showCenterToast(R.string.authorize_failure)
                    return
                }
                val params = HashMap<String, Any?>()
                // The SHARE_MEDIA enum value itself is stored, not a string.
                params["social_type"] = platform
                params["channel_id"] = getChannelId(this@BaseLoginActivity)
                // The whole platform map becomes one JSON object string. For example, a two-entry
                // map is sent as a single "userinfo" value holding both entries.
                val jsonObject = JSONObject(map)
                val userInfo = jsonObject.toString()
                // 用户信息
                params["userinfo"] = userInfo
                if (isBind) {
                    handleBind(params)
                } else {
                    handleLogin(params)
                }
            }

            public override fun onError(platform: SHARE_MEDIA?, i: Int, throwable: Throwable?) {
                showCenterToast(R.string.authorize_failure)
            }

            public override fun onCancel(platform: SHARE_MEDIA?, i: Int) {
                showCenterToast(R.string.authorize_failure)
            }
        })
    }

    /**
     * 处理绑定
     */
    private fun handleBind(params: HashMap<String, Any?>) {
        Api.getBaseModel().subscribe(this,
            Api.getApiService().partBind(params), object : ObserverResponseListener<BaseResponse<Any?>>() {
                override fun onNext(response: BaseResponse<Any?>?) {
                    // The server message is shown whatever isOk is. Only when the host is
                    // AccountSafetyActivity is getBinded also called afterwards.
                    if (this@BaseLoginActivity is AccountSafetyActivity) {
                        showMessage(response?.message)
                        this@BaseLoginActivity.getBinded()
                    } else {
                        showMessage(response?.message)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {}
            })
    }

    /**
     * 处理第三方登录
     */
    private fun handleLogin(params: HashMap<String, Any?>) {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().partLogin(params), object : ObserverResponseListener<BaseResponse<LoginUserInfo?>>() {
                override fun onNext(response: BaseResponse<LoginUserInfo?>) {
                    // Both isOk and non-null data are required. UserDao.login runs before
                    // handleJump, so the login state is stored before any follow-up request or
                    // screen.
                    if (response.isOk && response.data != null) {
                        val loginUserInfo = response.data!!
                        UserDao.login(loginUserInfo)
                        handleJump(loginUserInfo)
                    } else {
                        showMessage(response.message)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    showMessage(e?.localizedMessage)
                }
            },
            true,
            false
        )
    }

    /**
     * Not private, so subclasses can route their own LoginUserInfo through it. The girl style flag
     * is set from gender first. An incomplete profile then goes to ProfileCompleteActivity, and a
     * complete one goes to loadUserInfo for further routing.
     */
    fun handleJump(userInfo: LoginUserInfo) {
        UserDao.appGirlStyle = UserDao.isGirlByGender(userInfo.getGender())
        if (userInfo.isProfile_completed()) {
            loadUserInfo()
        } else {
            ProfileCompleteActivity.actionProfile(this)
        }
    }

    /**
     * 开始计时
     */
    private fun startCountDown() {
        // The button stays disabled until the countdown's completion callback re-enables it. On
        // each tick it shows "重新发送" followed by the value passed to the tick callback. On
        // completion it restores the plain text, re-enables the button and sets the light gray
        // colour.
        mSendTextView?.setEnabled(false)
        mDisposable = countDown(60, true, {
            mSendTextView?.text = "重新发送$it"
        },
            {
                mSendTextView?.text = "重新发送"
                mSendTextView?.setEnabled(true)
                mSendTextView?.setTextColor(ContextCompat.getColor(this@BaseLoginActivity, R.color.text_gray_light))
            }
        )
    }

    override fun onDestroy() {
        // Disposing here stops countdown ticks from updating the send button after the activity is
        // destroyed.
        mDisposable?.dispose()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results to UMShareAPI so that the authorization started in getPlatformInfo can
        // deliver its callback.
        mShareAPI.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 加载用户信息
     */
    private fun loadUserInfo() {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().mineInfo(), object : ObserverResponseListener<BaseResponse<UserInfo>>() {
                override fun onNext(userInfoBaseResponse: BaseResponse<UserInfo>) {
                    // If the response is not ok or has no data, nothing happens: no message and no
                    // navigation.
                    if (userInfoBaseResponse.isOk && userInfoBaseResponse.data != null) {
                        val userInfo = userInfoBaseResponse.data!!
                        UserDao.updateUser(userInfo)
                        UserDao.enableDisturb = userInfo.getSettings().isInvisible()
                        // For girl accounts, the next screen depends on verification status.
                        // VERIFY_STATUS_NO opens the form prefilled with nickname and age, and
                        // VERIFY_STATUS_APPROVED opens MainActivity. Every other status opens
                        // AuthenticateResultActivity with the raw value, which uses it to pick its
                        // message. Other accounts store enableSeeMe and go straight to
                        // MainActivity.
                        if (UserDao.isGirlByGender(userInfo.getGender().getValue())) {
                            UserDao.enableSeeHe = userInfo.getSettings().isInvisible_other()
                            // 从认证状态跳入不同页面，0:填写认证页面，1:审核中 ,2:认证通过,3:认证未通过
                            val authenticate = (userInfo.getVerify().getStatus())
                            when (authenticate.value) {
                                UserConfig.VERIFY_STATUS_NO -> EditAuthenticateActivity.actionAuthenticate(this@BaseLoginActivity, userInfo.getNick_name(), "${userInfo.getAge()}")
                                UserConfig.VERIFY_STATUS_APPROVED ->   // 主页
                                    MainActivity.actionMain(this@BaseLoginActivity)
                                else ->   // 认证页面
                                    AuthenticateResultActivity.actionAuthenticateResult(this@BaseLoginActivity, authenticate.value)
                            }
                        } else {
                            // 可查看权限
                            UserDao.enableSeeMe = userInfo.getSettings().isInvisible_me()
                            MainActivity.actionMain(this@BaseLoginActivity)
                        }
                    }
                }

                // Any request failure shows the same generic login-failed message.
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    showMessage("登录失败")
                }
            }
        )
    }
}
