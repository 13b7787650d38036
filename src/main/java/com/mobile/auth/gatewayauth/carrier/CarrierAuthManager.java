/*
 * Adapts the AuthnHelper carrier login library to the AuthManagerBase contract. The private
 * constructor stores the app credentials, the timeout and the carrier labels, and sets the same
 * timeout on the helper. It then calls the native no-argument a(). Every other operation is
 * native, so it needs the library loaded by the static initializer.
 */
package com.mobile.auth.gatewayauth.carrier;

import android.content.Context;

import com.cmic.sso.sdk.AuthThemeConfig;
import com.cmic.sso.sdk.activity.LoginAuthActivity;
import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.mobile.auth.gatewayauth.AuthManagerBase;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;

/**
 * 运营商认证方式
 */
public class CarrierAuthManager extends AuthManagerBase {

    private LoginAuthActivity loginActivity;
    private String sessionId;
    private String token;
    private AuthnHelper authnHelper;
    private TokenListener tokenListener;
    /**
     * Starts null and is never assigned in the Java shown here; because the constructor is
     * private, instances can only be created inside this class.
     */
    private static CarrierAuthManager instance = null;

    private CarrierAuthManager(Context context, TokenResultListener tokenResultListener, String appId, String appSecret, int overTime) {
        this.context = context;
        this.tokenResultListener = tokenResultListener;
        this.appId = appId;
        this.appSecret = appSecret;
        // Gets the helper through the application context rather than the given context; a null
        // context fails here with a NullPointerException.
        this.authnHelper = AuthnHelper.getInstance(this.context.getApplicationContext());
        this.authnHelper.setOverTime(overTime);
        // The helper and the inherited field get the same overTime value.
        this.overTime = overTime;
        this.authType = "cm_zyhl";
        this.operatorName = "CMCC";
        // Runs last, after every field above has been set.
        a();
    }

    public static native CarrierAuthManager a(Context context, TokenResultListener tokenResultListener, String appId, String appSecret, int overTime);

    public native void a(LoginAuthActivity loginActivity);

    public native void a(AuthThemeConfig authThemeConfig);

    @Override // com.mobile.auth.gatewayauth.AuthManagerBase
    public native void a(Context context, String appId);

    @Override // com.mobile.auth.gatewayauth.AuthManagerBase
    protected native void a(String first, String second, String third);

    @Override // com.mobile.auth.gatewayauth.AuthManagerBase
    public native void a();

    @Override // com.mobile.auth.gatewayauth.AuthManagerBase
    public native void a(String key, int timeout, PreLoginResultListener preLoginResultListener);

    @Override // com.mobile.auth.gatewayauth.AuthManagerBase
    public native void a(boolean flag, String first, String second);

    @Override // com.mobile.auth.gatewayauth.AuthManagerBase
    public native void a(String value);

    @Override // com.mobile.auth.gatewayauth.AuthManagerBase
    public native void b();

    @Override // com.mobile.auth.gatewayauth.AuthManagerBase
    public native void b(String value);

    static {
        // Runs once when the class is initialized, before any native method can be called; a
        // missing library throws UnsatisfiedLinkError.
        System.loadLibrary("alicomphonenumberauthsdk-log-release_alijtca_plus");
    }
}
