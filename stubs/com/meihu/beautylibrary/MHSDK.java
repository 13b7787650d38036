// Stand-in for the Meihu beauty SDK's MHSDK (com.meihu, local AAR, not served): plain stand-in with only
// the members this app calls. Its licence check always refuses: init records the refusal and makes no key.
package com.meihu.beautylibrary;

import android.content.Context;

public class MHSDK {

    private static final MHSDK INSTANCE = new MHSDK();

    private boolean mInitialized;
    private boolean mLicensed;

    private MHSDK() {
    }

    public static MHSDK getInstance() {
        return INSTANCE;
    }

    /** Clears notes kept by an earlier SDK version; there are none here. */
    public MHSDK clearVerNote() {
        return this;
    }

    /** Checks the app key; the check always refuses, so the SDK stays unlicensed. */
    public void init(Context context, String appKey) {
        mInitialized = true;
        mLicensed = false;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public boolean isLicensed() {
        return mLicensed;
    }
}
