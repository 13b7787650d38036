// Stand-in for TinkerPatch's TinkerPatch (com.tinkerpatch.sdk:tinkerpatch-android-sdk, not served): plain
// stand-in (no patch server here) with only the members this app calls. Keeps its settings; fetching a
// patch finds none.
package com.tinkerpatch.sdk;

import com.tencent.tinker.entry.ApplicationLike;

public class TinkerPatch {

    private static TinkerPatch sInstance;

    private final ApplicationLike mApplicationLike;
    private boolean mReflectPatchLibrary;
    private boolean mRollbackOnScreenOff;
    private boolean mRestartOnScreenOff;
    private int mFetchIntervalHours;
    private int mFetchCount;

    private TinkerPatch(ApplicationLike applicationLike) {
        mApplicationLike = applicationLike;
    }

    public static synchronized TinkerPatch init(ApplicationLike applicationLike) {
        if (sInstance == null) sInstance = new TinkerPatch(applicationLike);
        return sInstance;
    }

    /** The instance made by init(). */
    public static synchronized TinkerPatch with() {
        if (sInstance == null) throw new IllegalStateException("TinkerPatch.init has not been called");
        return sInstance;
    }

    public TinkerPatch reflectPatchLibrary() {
        mReflectPatchLibrary = true;
        return this;
    }

    public TinkerPatch setPatchRollbackOnScreenOff(boolean rollback) {
        mRollbackOnScreenOff = rollback;
        return this;
    }

    public TinkerPatch setPatchRestartOnSrceenOff(boolean restart) {
        mRestartOnScreenOff = restart;
        return this;
    }

    public TinkerPatch setFetchPatchIntervalByHours(int hours) {
        mFetchIntervalHours = hours;
        return this;
    }

    /** Asks for a patch update; there is no patch server, so nothing is applied. */
    public TinkerPatch fetchPatchUpdateAndPollWithInterval() {
        mFetchCount++;
        return this;
    }

    public int getFetchCount() {
        return mFetchCount;
    }
}
