// Stand-in for Aliyun number auth's PreLoginResultListener (com.mobile.auth.gatewayauth, local AAR, not
// served): plain stand-in with the callbacks this app implements.
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String error);
}
