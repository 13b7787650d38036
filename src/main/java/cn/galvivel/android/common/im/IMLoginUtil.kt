/*
 * Handles Tencent IM setup and login. initTencentIMSdk builds the SDK, sticker and general
 * settings into TUIKit's config object and starts TUIKit with it. loginIm asks the server for the
 * IM user id and signature for this channel and stores the id in UserDao. It then logs into TUIKit
 * with them and, on success, runs the caller's callback and syncs the user's gender to the IM
 * profile.
 */
package cn.galvivel.android.common.im

import android.content.Context
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.user.UserImInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.getChannelId
import cn.galvivel.android.utils.modifyImUserInfo
import cn.galvivel.android.utils.progress.ObserverResponseListener
import com.tencent.imsdk.TIMSdkConfig
import com.tencent.qcloud.tim.uikit.TUIKit
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.config.CustomFaceConfig
import com.tencent.qcloud.tim.uikit.config.GeneralConfig

object IMLoginUtil {
    // 腾讯云IM SDKAppID
    private const val TENCENT_IM_APP_ID = 0

    fun loginIm(context: Context, callBack: () -> Unit) {
        /*
       同步IM登录状态
        */
        Api.getBaseModel().subscribe(context, Api.getApiService().loadImLaunch(getChannelId(context)), object : ObserverResponseListener<BaseResponse<UserImInfo>>() {
            override fun onNext(t: BaseResponse<UserImInfo>?) {
                // A failed response, missing data, a network error or a failed TUIKit login ends
                // the flow silently, without invoking callBack.
                if (t?.isOk() == true && t.data != null) {
                    val data = t.data
                    // The id is stored before the TUIKit login, so it is set even if that login
                    // later fails.
                    UserDao.userImId = data.user_id
                    TUIKit.login(data.user_id, data.sign, object : IUIKitCallBack {
                        override fun onSuccess(data: Any?) {
                            // 登录成功
                            callBack.invoke()
                            // The callback runs before the gender update is sent, so callers do
                            // not wait on the profile change.
                            var params = HashMap<String, Any>()
                            // 女:2 男:1
                            params.put("Tag_Profile_IM_Gender", if (UserDao.isGirl()) 2 else 1)
                            //同步IM性别
                            modifyImUserInfo(params)
                        }

                        override fun onError(module: String?, errCode: Int, errMsg: String?) {
                            // 登录失败

                        }
                    }
                    )
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
            }

        })
    }

    fun initTencentIMSdk(context: Context) {
        // The configs are filled in place and passed to TUIKit.init, so every setting must be
        // applied before that call.
        val configs = TUIKit.getConfigs()
        val sdkConfig = TIMSdkConfig(TENCENT_IM_APP_ID);
        configs.setSdkConfig(sdkConfig)
        val customFaceConfig = CustomFaceConfig(); //配置贴图
        configs.setCustomFaceConfig(customFaceConfig)
        val generalConfig = GeneralConfig(); //通用配置
        //是否显示消息已读
        generalConfig.setShowRead(false)
        // 设置视频录制最大时长
        generalConfig.videoRecordMaxTime = 15
        configs.setGeneralConfig(generalConfig)
        TUIKit.init(context, TENCENT_IM_APP_ID, configs)
    }
}
