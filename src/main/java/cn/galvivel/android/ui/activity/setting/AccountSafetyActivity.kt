/*
 * Shows the logged-in user's ID and whether WeChat, QQ and a phone number are bound, and starts a
 * bind flow for any of them that is not. initView fills in the ID from UserDao and calls
 * getBinded, whose response sets each label and its matching isBind flag. onClick reads those
 * flags to choose between doing nothing, calling login with a bind argument, or opening
 * BindPhoneActivity. onActivityResult calls getBinded again, so labels and flags refresh together
 * after a phone bind.
 */
package cn.galvivel.android.ui.activity.setting

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.user.BindInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.LoginType
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.login.BaseLoginActivity
import cn.galvivel.android.ui.activity.login.BindPhoneActivity
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.progress.ObserverResponseListener

class AccountSafetyActivity : BaseLoginActivity(), View.OnClickListener {
    /**
     * All three flags stay false until the first successful getBinded response. A tap before then
     * starts a bind flow even if the account is already bound.
     */
    private var isBindWX = false
    private var isBindQQ = false
    private var isBindMobile = false

    companion object {
        fun actionAccountSafety(activity: Activity) =
            activity.startActivity(Intent(activity, AccountSafetyActivity::class.java))
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_account_security
    }

    override fun getPageName(): String {
        return "账户安全"
    }

    override fun initView() {
        super.initView()
        val userInfo = UserDao.loginUserInfo()
        // If no user is logged in, userInfo?.userId is null, and Kotlin's toString() on null shows
        // the text "null".
        findViewById<TextView>(R.id.tv_user_id).text = userInfo?.userId.toString()
        findViewById<LinearLayout>(R.id.ll_wx).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_qq).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_phone_number).setOnClickListener(this)
        getBinded()
    }

    /**
     * A service counts as bound when its returned field is non-empty: nick_name for QQ and WeChat,
     * mobile for the phone. A null data or null nested object counts as unbound and shows the
     * not_bind string. A response that is not ok leaves labels and flags unchanged.
     */
    fun getBinded() {
        Api.getBaseModel().subscribe(this, Api.getApiService().getBinded(),
            object : ObserverResponseListener<BaseResponse<BindInfo>>() {
                override fun onNext(response: BaseResponse<BindInfo>) {
                    if (response.isOk()) {
                        // TextUtils.isEmpty is true for null, so this branch runs only with a
                        // non-null nick_name, which is what the !! on the next line depends on.
                        if (!TextUtils.isEmpty(response.data?.qq?.nick_name)) {
                            findViewById<TextView>(R.id.tv_qq).text =
                                    response.data!!.qq!!.nick_name
                            isBindQQ = true
                        } else {
                            findViewById<TextView>(R.id.tv_qq).setText(R.string.not_bind)
                            isBindQQ = false
                        }
                        if (!TextUtils.isEmpty(response.data?.weixin?.nick_name)) {
                            findViewById<TextView>(R.id.tv_wx).text =
                                response.data?.weixin?.nick_name
                            isBindWX = true
                        } else {
                            findViewById<TextView>(R.id.tv_wx).setText(R.string.not_bind)
                            isBindWX = false
                        }
                        if (!TextUtils.isEmpty(response.data?.userPasswrd?.mobile)) {
                            findViewById<TextView>(R.id.tv_phone_number).text =
                                response.data?.userPasswrd?.mobile
                            isBindMobile = true
                        } else {
                            findViewById<TextView>(R.id.tv_phone_number).setText(R.string.not_bind)
                            isBindMobile = false
                        }
                    }
                }

                // Errors are ignored, so the labels keep their layout text and the flags keep
                // their last values.
                override fun onError(e: ExceptionHandle.ResponeThrowable?) {}
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reload the binding state when a bind flow reports success
        if (requestCode == BindPhoneActivity.REQUEST_CODE && resultCode == BindPhoneActivity.RESULT_CODE) {
            getBinded()
        }
    }

    /**
     * A tap on a bound row does nothing, because the flags only decide whether to start a flow.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_wx -> {
                if (!isBindWX) {
                    // WeChat and QQ binds go through login from BaseLoginActivity, while this
                    // activity's onActivityResult checks only BindPhoneActivity's request and
                    // result codes.
                    login(LoginType.WEIXIN, true)
                }
            }
            R.id.ll_qq -> {
                if (!isBindQQ) {
                    login(LoginType.QQ, true)
                }
            }
            R.id.ll_phone_number -> {
                if (!isBindMobile) {
                    BindPhoneActivity.actionBindPhone(this, true)
                }
            }
        }
    }
}
