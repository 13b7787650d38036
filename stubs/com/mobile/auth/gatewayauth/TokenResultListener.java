// Stand-in for Aliyun number auth's TokenResultListener (com.mobile.auth.gatewayauth, local AAR, not
// served): plain stand-in with the callbacks this app implements.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
