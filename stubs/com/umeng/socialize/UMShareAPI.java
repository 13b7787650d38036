// Stand-in for Umeng share's UMShareAPI (com.umeng.umsdk:share-core, not served): plain stand-in (no QQ or
// WeChat client here) with only the members this app calls. Every platform counts as installed, and
// getPlatformInfo completes, on the main thread, with a profile whose ids come from the static uid fields.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    /** Ids that the next QQ / WeChat sign-in reports. */
    public static String qqUid = "qq-uid-1";
    public static String wxUid = "wx-uid-1";

    private static UMShareAPI sInstance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) sInstance = new UMShareAPI();
        return sInstance;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) return;
        String uid = platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE ? qqUid : wxUid;
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("openid", uid);
        data.put("unionid", uid);
        data.put("name", "user-" + uid);
        data.put("iconurl", "");
        data.put("gender", "男");
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStart(platform);
            listener.onComplete(platform, 2, data);
        });
    }

    /** Sign-in results would come back here from the platform's app; there is none. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
