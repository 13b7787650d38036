/*
 * Presents a login screen offering one-tap phone-number login through PhoneNumberAuthHelper, plus
 * QQ, WeChat and SMS-code login and links to the agreement and privacy pages. initView prepares
 * the helper, disables the one-tap button when the environment check fails, registers this
 * activity as the token listener and preloads the auth page. Tapping tv_login configures the auth
 * page and requests a token. The helper answers through onTokenSuccess, which parses the JSON into
 * OneKeyInfo and sends the token with the channel id to the oneKeyLogin API. A successful response
 * is stored through UserDao before handleJump takes over.
 */
package cn.galvivel.android.ui.activity.login

import android.view.View
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.common.Constants
import cn.galvivel.android.entity.user.LoginUserInfo
import cn.galvivel.android.entity.user.OneKeyInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.LoginType
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.utils.ActivityUtil
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.UmengEvent
import cn.galvivel.android.utils.getChannelId
import cn.galvivel.android.utils.progress.ObserverResponseListener
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.TokenResultListener
import kotlinx.android.synthetic.main.activity_login_one_key.*

/**
 * 一键登录
 */
class OneKeyLoginActivity : BaseLoginActivity(), View.OnClickListener, TokenResultListener {

    companion object {
        /**
         * Finishes the activities tracked by both ActivityUtil.INSTANCE and ActivityUtils before
         * starting this screen, so it opens as a fresh login entry point.
         */
        fun actionOneKeyLogin() {
            ActivityUtil.INSTANCE.finishAll()
            ActivityUtils.finishAllActivities()
            ActivityUtils.startActivity(OneKeyLoginActivity::class.java)
        }
    }

    // lateinit and assigned only in initView, so onClick, the token callbacks and onDestroy all
    // depend on initView having run first.
    private lateinit var mAuthHelper: PhoneNumberAuthHelper

    override fun getLayoutId(): Int {
        return R.layout.activity_login_one_key
    }

    override fun initView() {
        super.initView()
        tv_login.setOnClickListener(this)
        tv_login_qq.setOnClickListener(this)
        tv_login_wx.setOnClickListener(this)
        tv_login_phone.setOnClickListener(this)
        tv_agreement.setOnClickListener(this)
        tv_privacy_policy.setOnClickListener(this)
        // This activity is passed here as the TokenResultListener and is registered again through
        // setAuthListener below.
        mAuthHelper = PhoneNumberAuthHelper.getInstance(this, this)
        mAuthHelper.setAuthSDKInfo("YOUR_AUTH_SDK_INFO")
        mAuthHelper.setLoggerEnable(true)

        // When the check fails, only the one-tap button is disabled; the QQ, WeChat and phone
        // options stay usable.
        if (!mAuthHelper.checkEnvAvailable()) {
            showMessage("移动网络未开启,请开启移动网络数据")
            tv_login.isEnabled = false
        }
        mAuthHelper.setAuthListener(this)
        // Preloads the auth page with a 5000 ms timeout. Both callbacks are empty, so the preload
        // result is ignored and a later tap still calls getLoginToken.
        mAuthHelper.accelerateLoginPage(5000, object : PreLoginResultListener {
            override fun onTokenSuccess(vendor: String?) {
            }

            override fun onTokenFailed(vendor: String?, error: String?) {
            }
        })
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_agreement -> {
                BaseWebActivity.actionWebView(this, Constants.URL_AGREEMENT)
            }
            R.id.tv_privacy_policy -> {
                BaseWebActivity.actionWebView(this, Constants.URL_POLICY)
            }

            R.id.tv_login -> { //一键登录
                // The page style is rebuilt and applied on every tap, before the token request.
                // Drawables are passed by resource name rather than id, and setPrivacyState(true)
                // starts with the privacy box checked.
                mAuthHelper.setAuthUIConfig(
                    AuthUIConfig.Builder()
                        .setNavColor(resources.getColor(R.color.colorAccent))
                        .setLightColor(false)
                        .setStatusBarColor(resources.getColor(R.color.colorAccent))
                        .setLogBtnBackgroundPath(
                            resources.getResourceName(
                                R.drawable.btn_accent_circle_point_selector
                            )
                        )
                        .setAppPrivacyColor(
                            resources.getColor(R.color.color666666),
                            resources.getColor(R.color.colorAccent)
                        )
                        .setCheckedImgPath(
                            resources.getResourceName(
                                R.drawable.report_check_selector
                            )
                        )
                        .setPrivacyState(true)
                        .create()
                )
                // Waits up to 5000 ms. The result arrives asynchronously in this activity's
                // onTokenSuccess or onTokenFailed.
                mAuthHelper.getLoginToken(this, 5000)
            }
            R.id.tv_login_wx -> { //微信登录
                login(LoginType.WEIXIN, false)
            }
            R.id.tv_login_qq -> { //QQ登录
                login(LoginType.QQ, false)

            }
            R.id.tv_login_phone -> {
                ActivityUtils.startActivity(MobileLoginActivity::class.java)
            }
        }
    }

    override fun onBackPressed() {
        // Finishes every activity tracked by ActivityUtil.INSTANCE before the default back
        // handling closes this one.
        ActivityUtil.INSTANCE.finishAll()
        super.onBackPressed()
    }

    // Only hides the loading indicator and shows no message, so the user can simply tap again.
    override fun onTokenFailed(msg: String) {
        mAuthHelper.hideLoginLoading()
    }

    override fun onTokenSuccess(msg: String) {
        //友盟
        UmengEvent.eventLoginWay("一键登录")
        mAuthHelper.hideLoginLoading()
        val oneKeyInfo = GsonUtils.fromJson(msg, OneKeyInfo::class.java)
        val token = oneKeyInfo.token
        // A null token stops the flow silently; loading has already been hidden above.
        if (token != null) {
            oneKeyAuth(token)
        }
    }


    private fun oneKeyAuth(token: String) {
        val map = HashMap<String, String>()
        // The request carries exactly two fields, access_token and channel_id. subscribe ties the
        // call to this activity.
        map["access_token"] = token
        map["channel_id"] = getChannelId(this)
        Api.getBaseModel().subscribe(this, Api.getApiService().oneKeyLogin(map),
            object : ObserverResponseListener<BaseResponse<LoginUserInfo>>() {
                override fun onNext(response: BaseResponse<LoginUserInfo>) {
                    // Both isOk and non-null data are required. Any other response shows the
                    // server's message, and nothing is stored.
                    if (response.isOk() && response.data != null) {
                        val data = response.data
                        // The user is saved before handleJump routes onward.
                        UserDao.login(data)
                        handleJump(data)
                    } else {
                        showMessage(response?.message)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    showMessage("登录失败,请重试")
                }
            })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Closes the helper's auth page together with this activity.
        mAuthHelper.quitLoginPage()
    }

    override fun getPageName(): String {
        return "登录页"
    }


}
