/*
 * Shows the installed version name and offers four actions: checking for an update, opening the
 * app store, and opening the user agreement or the privacy policy in BaseWebActivity. A click on
 * the update row sends the channel id to checkUpgrade. The reply is judged in onNext, which shows
 * the update dialog only when the server's version is newer than the installed one and otherwise
 * tells the user the app is already up to date.
 */
package cn.galvivel.android.ui.activity.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.common.Constants
import cn.galvivel.android.entity.launch.UpdateInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.ui.activity.login.BaseWebActivity
import cn.galvivel.android.utils.AppStoreUtils
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.compareVersion
import cn.galvivel.android.utils.getChannelId
import cn.galvivel.android.utils.showCheckUpdate
import cn.galvivel.android.utils.progress.ObserverResponseListener
import com.blankj.utilcode.util.AppUtils
import kotlinx.android.synthetic.main.activity_about.*

/**
 * 关于我们
 */
class AboutActivity : BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initView() {
        tv_check_update.setOnClickListener(this)
        tv_give_five.setOnClickListener(this)
        tv_user_agreement.setOnClickListener(this)
        tv_privacy_policy.setOnClickListener(this)
        tv_app_version.text = "美颜版 ${AppUtils.getAppVersionName()}"
    }

    // A reply that is not OK, has no data, or names a version that is not newer falls through to
    // the up-to-date message. The early return after the dialog is what keeps that message from
    // showing along with it.
    private fun checkAppUpgrade() {
        Api.getBaseModel().subscribe(this, Api.getApiService().checkUpgrade(getChannelId(this)),
                object : ObserverResponseListener<BaseResponse<UpdateInfo>>() {
                    override fun onNext(response: BaseResponse<UpdateInfo>) {
                        if (response.isOk()) {
                            if (response.data != null) {
                                val currentVersion = AppUtils.getAppVersionName()
                                // The versions are compared part by part as numbers. For
                                // example, "1.9.0" is older than "1.10.0", so the update dialog
                                // is shown.
                                val updateVersion = response.data!!.version
                                val compareVersion = compareVersion(currentVersion, updateVersion)
                                // Only a negative comparison opens the dialog; zero (same version)
                                // or a positive result is treated as already up to date.
                                if (compareVersion < 0) {
                                    showCheckUpdate(this@AboutActivity, response.data)
                                    return
                                }
                            }
                        }
                        showMessage("当前已经是最新版本")
                    }

                    // Request failures are ignored, so the user sees neither the dialog nor the
                    // up-to-date message.
                    override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    }
                })

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_check_update -> {
                checkAppUpgrade()
            }
            R.id.tv_give_five -> {
                val appStoreIntent = AppStoreUtils.getAppStoreIntent()
                startActivity(appStoreIntent)
            }
            // Both documents open in the same web screen and differ only in the URL constant
            // passed.
            R.id.tv_user_agreement -> {
                BaseWebActivity.actionWebView(this, Constants.URL_AGREEMENT)
            }
            R.id.tv_privacy_policy -> {
                BaseWebActivity.actionWebView(this, Constants.URL_POLICY)
            }
        }
    }

    override fun getPageName(): String {
        return "关于我们页"
    }

    companion object {
        /**
         * 打开启动
         *
         * @param activity 上下文
         */
        fun actionAbout(activity: Activity) {
            val intent = Intent(activity, AboutActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
