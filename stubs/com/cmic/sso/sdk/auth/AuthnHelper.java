// Stand-in for China Mobile SSO's AuthnHelper (com.cmic.sso.sdk, local AAR, not served): plain stand-in
// with only the members this app calls. A per-process helper that keeps its timeout.
package com.cmic.sso.sdk.auth;

import android.content.Context;

public class AuthnHelper {

    private static AuthnHelper sInstance;

    private long mOverTime = 8000;

    private AuthnHelper() {
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (sInstance == null) sInstance = new AuthnHelper();
        return sInstance;
    }

    public void setOverTime(long overTime) {
        mOverTime = overTime;
    }

    public long getOverTime() {
        return mOverTime;
    }
}
