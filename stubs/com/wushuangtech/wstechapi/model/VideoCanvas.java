// Stand-in for the TTT RTC SDK's VideoCanvas (com.wushuangtech, local AAR, not served): plain stand-in
// with only the members this app calls. Ties a user id and render mode to a SurfaceView.
package com.wushuangtech.wstechapi.model;

import android.view.SurfaceView;

public class VideoCanvas {

    private final long mUid;
    private final int mRenderMode;
    private final SurfaceView mSurface;

    public VideoCanvas(long uid, int renderMode, SurfaceView surface) {
        mUid = uid;
        mRenderMode = renderMode;
        mSurface = surface;
    }

    public VideoCanvas(int uid, int renderMode, SurfaceView surface) {
        this((long) uid, renderMode, surface);
    }

    public long getUid() {
        return mUid;
    }

    public int getRenderMode() {
        return mRenderMode;
    }

    public SurfaceView getSurface() {
        return mSurface;
    }
}
