// Stand-in for the JCameraView of the customised Tencent TUIKit (com.tencent.qcloud.tim.uikit), not served here:
// plain stand-in with only the members this app calls.
package com.tencent.qcloud.tim.uikit.component.video.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
