// Stand-in for Aliyun number auth's AuthManagerBase (com.mobile.auth.gatewayauth, local AAR, not served):
// plain stand-in with the fields and methods that the given CarrierAuthManager sets and overrides.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public abstract class AuthManagerBase {

    protected Context context;
    protected TokenResultListener tokenResultListener;
    protected String appId;
    protected String appSecret;
    protected int overTime;
    protected String authType;
    protected String operatorName;

    public abstract void a(Context context, String appId);

    protected abstract void a(String first, String second, String third);

    public abstract void a();

    public abstract void a(String key, int timeout, PreLoginResultListener preLoginResultListener);

    public abstract void a(boolean flag, String first, String second);

    public abstract void a(String value);

    public abstract void b();

    public abstract void b(String value);
}
