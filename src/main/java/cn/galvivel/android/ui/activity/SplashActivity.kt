/*
 * Launch screen. On start it exits on an emulator, clears the stored gift info, and asks the
 * server for launch settings. Whether that call succeeds, returns a non-ok response or fails, the
 * flow continues to checkStart. checkStart shows a permission popup if any of seven permissions is
 * missing, then calls jumpToMain. After a countdown, jumpToMain opens the main screen for a
 * logged-in user and one-key login for anyone else.
 */
package cn.galvivel.android.ui.activity

import android.Manifest
import android.content.Intent
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.launch.LaunchConfigInfo
import cn.galvivel.android.entity.launch.LaunchInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.login.OneKeyLoginActivity
import cn.galvivel.android.ui.popup.PermissionPopup
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.LitePalUtils
import cn.galvivel.android.utils.countDown
import cn.galvivel.android.utils.getChannelId
import cn.galvivel.android.utils.progress.ObserverResponseListener
import cn.galvivel.android.utils.requestAppPermissions
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.PermissionUtils
import com.ctetin.expandabletextviewlibrary.model.UUIDUtils
import com.lxj.xpopup.XPopup
import com.wushuangtech.utils.HttpUtil

class SplashActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_launch
    }

    override fun getPageName(): String? {
        return "开屏页"
    }

    override fun initView() {
        //模拟机检测
        if (DeviceUtils.isEmulator()) {
            // System.exit ends the process before launchApp, so no request is made on an emulator.
            System.exit(0)
        }

        UserDao.giftInfoStr = null

        launchApp()
    }


    private fun launchApp() {
        // The request carries the channel id from getChannelId, and the listener below receives
        // either the parsed response or the mapped error.
        Api.getBaseModel().subscribe(this, Api.getApiService().launchApp(getChannelId(this)),
            object : ObserverResponseListener<BaseResponse<LaunchInfo>>() {
                override fun onNext(response: BaseResponse<LaunchInfo>) {
                    // Only an ok response stores the settings. A non-ok response goes straight on
                    // to checkStart, as a failed request does.
                    val info = response.takeIf { it.isOk }
                    info ?: return checkStart()
                    // If a setting is missing, the defaults are "未知" for the service contact and
                    // false for chat charging.
                    UserDao.serviceWechat = info.data?.settings?.service_weixin ?: "未知"
                    UserDao.enableChatCharge = info.data?.settings?.isEnabled_chat_charge ?: false
                    // The whole data object is stored through LitePalUtils after the two settings
                    // have been copied into UserDao.
                    LitePalUtils.saveLaunchInfo(response.data)
                    checkStart()
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    checkStart()
                }
            })
    }

    private fun checkStart() {
        val permissions = arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE)
        // Only when all seven are granted is the popup skipped.
        if (PermissionUtils.isGranted(*permissions)) {
            jumpToMain()
        } else {
            // Back and outside taps cannot close the popup, so its callback is the only way
            // forward. The callback requests the permissions and reaches jumpToMain from
            // requestAppPermissions's callback.
            XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asCustom(PermissionPopup(this) {
                    requestAppPermissions(
                        this, permissions
                    ) {
                        jumpToMain()
                    }
                }).show()
        }
    }

    private fun jumpToMain() {
        // countDown is given 2 and true, with an empty first block and a last block that picks the
        // next screen by UserDao.isLogin.
        countDown(2,true, {

        }, {
            if (UserDao.isLogin()) {
                MainActivity.actionMain(this)
            } else {
                OneKeyLoginActivity.actionOneKeyLogin()
            }
        })
    }


    private fun loadLaunchConfig() {
        // Fetches the config JSON with a timeout argument of 2000. A null parse result or a
        // request error leaves everything unchanged and never calls launchApp.
        HttpUtil.doGetAsyn("https://h5.sample-app.example/data/launchConfig.json", 2000, object : HttpUtil.CallBack(UUIDUtils.getUuid()) {
            override fun onRequestComplete(json: String) {
                val configInfo = GsonUtils.fromJson(json, LaunchConfigInfo::class.java)
                configInfo?.run {
                    // Trimmed domains.api with "/api/app/" appended, which matches the path and
                    // trailing slash of BaseApi's BASE_URL.
                    UserDao.baseUrl = domains.api.trim() + "/api/app/"
                    // The fetched URL is kept only when isEnabledDDosDefense is set. Otherwise
                    // baseUrl is cleared so that BaseApi falls back to BASE_URL. In both cases
                    // launchApp runs next.
                    if (settings.isEnabledDDosDefense) {
                        launchApp()
                    } else {
                        UserDao.baseUrl = null
                        launchApp()
                    }
                }
            }

            override fun onRequestError(message: String?) {

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1080 continues to jumpToMain, while other codes only reach super.
        if (requestCode == 1080) {
            jumpToMain()
        }
    }
}
