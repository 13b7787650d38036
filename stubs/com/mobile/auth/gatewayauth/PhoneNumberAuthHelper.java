// Stand-in for Aliyun number auth's PhoneNumberAuthHelper (com.mobile.auth.gatewayauth, local AAR, not
// served): plain stand-in (no carrier network) with only the members this app calls. getLoginToken hands
// the token listener, on the main thread, the success JSON {"code":"600000","msg":..,"token":..} with
// token "onekey:" + nextPhone, which the backend replacement maps back to that phone number.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {

    public static final String CODE_SUCCESS = "600000";
    /** Phone number that the next one-key token stands for. */
    public static String nextPhone = "13800000000";

    private static PhoneNumberAuthHelper sInstance;

    private TokenResultListener mListener;
    private String mAuthSDKInfo;
    private boolean mLoggerEnable;
    private AuthUIConfig mAuthUIConfig;
    private boolean mLoginPageShown;

    private PhoneNumberAuthHelper() {
    }

    /** One helper per process; each call replaces its token listener. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (sInstance == null) sInstance = new PhoneNumberAuthHelper();
        sInstance.mListener = listener;
        return sInstance;
    }

    public void setAuthSDKInfo(String info) {
        mAuthSDKInfo = info;
    }

    public void setLoggerEnable(boolean enable) {
        mLoggerEnable = enable;
    }

    /** A mobile data environment is taken as available. */
    public boolean checkEnvAvailable() {
        return true;
    }

    public void setAuthListener(TokenResultListener listener) {
        mListener = listener;
    }

    public void accelerateLoginPage(int timeout, PreLoginResultListener listener) {
        if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onTokenSuccess("CMCC"));
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        mAuthUIConfig = config;
    }

    public AuthUIConfig getAuthUIConfig() {
        return mAuthUIConfig;
    }

    public void getLoginToken(Context context, int timeout) {
        mLoginPageShown = true;
        String json;
        try {
            json = new JSONObject()
                    .put("code", CODE_SUCCESS)
                    .put("msg", "获取token成功")
                    .put("vendorName", "CMCC")
                    .put("token", "onekey:" + nextPhone)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) mListener.onTokenSuccess(json);
        });
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
        mLoginPageShown = false;
    }

    public boolean isLoginPageShown() {
        return mLoginPageShown;
    }
}
