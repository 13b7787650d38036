// Stand-in for TinkerPatch's TinkerPatchApplicationLike (com.tinkerpatch.sdk:tinkerpatch-android-sdk, not
// served): plain stand-in with only the members this app calls. Built on the served Tinker loader's
// DefaultApplicationLike; the one the app creates is the one getTinkerPatchApplicationLike() returns.
package com.tinkerpatch.sdk.loader;

import android.app.Application;
import android.content.Intent;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.entry.DefaultApplicationLike;

public class TinkerPatchApplicationLike extends DefaultApplicationLike {

    private static ApplicationLike sApplicationLike;

    public TinkerPatchApplicationLike(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                                      long applicationStartElapsedTime, long applicationStartMillisTime,
                                      Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
        sApplicationLike = this;
    }

    /** The ApplicationLike the app made, or null if it made none. */
    public static ApplicationLike getTinkerPatchApplicationLike() {
        return sApplicationLike;
    }
}
