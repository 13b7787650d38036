/*
 * Sets up the app process. onCreate stores the single instance, starts the shared utility,
 * key-value, database and analytics SDKs, and registers lifecycle callbacks that add each created
 * Activity to ActivityUtil and remove it when it is destroyed. It then creates the WeChat API, the
 * Tencent IM SDK and the TTT RTC engine, and starts InitializeService. Other code reaches the
 * object through getInstance to use mWxApi, the volatile online flag, and showView/hideView, which
 * attach a caller's view to the top activity's decor view and detach it again.
 */
package cn.galvivel.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.galvivel.android.common.im.IMLoginUtil;
import cn.galvivel.android.common.tttcallback.MyTTTRtcEngineEventHandler;
import cn.galvivel.android.ui.service.InitializeService;
import cn.galvivel.android.utils.ActivityUtil;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mmkv.MMKV;
import com.umeng.commonsdk.UMConfigure;
import com.wushuangtech.wstechapi.TTTRtcEngine;

import org.litepal.LitePal;

/**
 * 应用入口：初始化各SDK，记录存活的Activity，并提供全局浮层
 */
public class BaseApplication extends Application {

    // 各SDK的应用标识（占位，发布时替换）
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String TTT_APP_ID = "YOUR_TTT_APP_ID";

    /**
     * Only onCreate assigns it, so getInstance returns null until onCreate has run.
     */
    private static BaseApplication instance;

    /**
     * 微信支付
     */
    public IWXAPI mWxApi;

    /**
     * 长连接是否在线
     */
    private volatile boolean userOnLineStatus;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any SDK setup, so a callback or service that calls getInstance during the
        // steps below gets this object rather than null.
        instance = this;
        Utils.init(this);
        MMKV.initialize(this);
        LitePal.initialize(this);
        UMConfigure.preInit(this, UMENG_APP_KEY, "umeng");
        // JobWorker keeps its connection while this list is not empty
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Pairs with onActivityDestroyed: each activity is added when created and removed
                // when destroyed, so the list follows the activities alive in this process.
                ActivityUtil.Companion.getINSTANCE().addActivity(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityUtil.Companion.getINSTANCE().removeActivity(activity);
            }

            // The remaining callbacks are empty; only creation and destruction change the list.
            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        // registerApp comes right after creation, so mWxApi is registered before any other code
        // can use it.
        mWxApi.registerApp(WX_APP_ID);
        IMLoginUtil.INSTANCE.initTencentIMSdk(this);
        // The handler is given the application object rather than an activity, so it is not tied
        // to any one screen's lifetime.
        TTTRtcEngine.create(this, TTT_APP_ID, new MyTTTRtcEngineEventHandler(this));
        // Started last, after every SDK above has been initialised.
        InitializeService.Companion.start(this);
    }

    /**
     * isUserOnLineStatus and getUserOnLineStatus read the same volatile field; it is false until
     * setUserOnLineStatus(true), and volatile makes a write on one thread visible to reads on
     * another.
     */
    public boolean isUserOnLineStatus() {
        return userOnLineStatus;
    }

    public boolean getUserOnLineStatus() {
        return userOnLineStatus;
    }

    public void setUserOnLineStatus(boolean userOnLineStatus) {
        this.userOnLineStatus = userOnLineStatus;
    }

    /**
     * 在当前页面之上显示浮层
     */
    public void showView(View view, FrameLayout.LayoutParams params, int gravity) {
        // The view goes onto whichever activity is on top at this moment and stays in that
        // activity's window if another one comes to the front.
        Activity activity = ActivityUtils.getTopActivity();
        // Nothing is added when there is no activity or the view already has a parent, because
        // addView throws for a child that has one. A second showView for the same view is
        // therefore ignored.
        if (activity == null || view.getParent() != null) {
            return;
        }
        // This writes into the caller's params object, so the caller's instance keeps the new
        // gravity.
        params.gravity = gravity;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view, params);
    }

    /**
     * 移除浮层
     */
    public void hideView(View view) {
        // getParent is null for a view that is not attached, so hiding twice, or before showing,
        // does nothing.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
