// Stand-in for the customised Tencent TUIKit (com.tencent.qcloud.tim.uikit), not served here: working replacement
// with only the members this app calls, on the in-process IM of the com.tencent.imsdk stand-in.
package com.tencent.qcloud.tim.uikit.config;

public class GeneralConfig {
    private boolean mShowRead;
    private int mVideoRecordMaxTime = 10;

    /** 为 true 时，消息列表在自己发出的消息旁显示已读/未读 */
    public boolean isShowRead() {
        return mShowRead;
    }

    public void setShowRead(boolean showRead) {
        mShowRead = showRead;
    }

    /** 秒 */
    public int getVideoRecordMaxTime() {
        return mVideoRecordMaxTime;
    }

    public void setVideoRecordMaxTime(int videoRecordMaxTime) {
        mVideoRecordMaxTime = videoRecordMaxTime;
    }
}
