// Stand-in for the JCameraView of the customised Tencent TUIKit (com.tencent.qcloud.tim.uikit), not served here:
// plain stand-in with only the members this app calls.
package com.tencent.qcloud.tim.uikit.component.video.listener;

import android.graphics.Bitmap;

public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame, long duration);
}
