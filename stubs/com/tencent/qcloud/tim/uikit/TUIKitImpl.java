// Stand-in for the customised Tencent TUIKit (com.tencent.qcloud.tim.uikit), not served here: working replacement
// with only the members this app calls, on the in-process IM of the com.tencent.imsdk stand-in.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.tencent.qcloud.tim.uikit.utils.NetWorkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TUIKitImpl {
    private static Context sAppContext;
    private static TUIKitConfigs sConfigs;
    private static final List<IMEventListener> sIMEventListeners = new CopyOnWriteArrayList<>();

    /** 登录后注册到 TIMManager，把新消息转给 IMEventListener；登出时随 removeMessageListener(null) 一起移除 */
    private static final TIMMessageListener sMessageDispatcher = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            // Only new messages reach IMEventListener here; unlike TUIKit, connection,
            // force-offline and user-sig-expired events are never dispatched.
            for (IMEventListener listener : sIMEventListeners) {
                listener.onNewMessages(msgs);
            }
            return false;
        }
    };

    public static void init(Context context, int sdkAppID, TUIKitConfigs configs) {
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sConfigs = configs != null ? configs : getConfigs();
        TIMSdkConfig sdkConfig = sConfigs.getSdkConfig();
        if (sdkConfig == null || sdkConfig.getSdkAppId() != sdkAppID) {
            sdkConfig = new TIMSdkConfig(sdkAppID);
            sConfigs.setSdkConfig(sdkConfig);
        }
        TIMManager.getInstance().init(sAppContext, sdkConfig);
        // Set once from the device network state; unlike TUIKit, no IM connection callback updates
        // it later.
        NetWorkUtils.sIMSDKConnected = NetWorkUtils.IsNetWorkEnable(sAppContext);
    }

    public static void login(String userid, String usersig, final IUIKitCallBack callback) {
        TIMManager.getInstance().login(userid, usersig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (callback != null) {
                    callback.onError("TUIKit", code, desc);
                }
            }

            @Override
            public void onSuccess() {
                TIMManager.getInstance().removeMessageListener(sMessageDispatcher);
                TIMManager.getInstance().addMessageListener(sMessageDispatcher);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static TUIKitConfigs getConfigs() {
        if (sConfigs == null) {
            sConfigs = new TUIKitConfigs();
        }
        return sConfigs;
    }

    public static void addIMEventListener(IMEventListener listener) {
        if (listener != null && !sIMEventListeners.contains(listener)) {
            sIMEventListeners.add(listener);
        }
    }

    /** listener 为 null 时移除全部 */
    public static void removeIMEventListener(IMEventListener listener) {
        if (listener == null) {
            sIMEventListeners.clear();
        } else {
            sIMEventListeners.remove(listener);
        }
    }
}
