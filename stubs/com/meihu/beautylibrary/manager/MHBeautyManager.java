// Stand-in for the Meihu beauty SDK's MHBeautyManager (com.meihu, local AAR, not served): plain stand-in
// with only the members this app calls. Keeps the values set; render applies nothing and returns the
// input texture.
package com.meihu.beautylibrary.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.meihu.phonebeautyui.ui.views.BeautyDataModel;

public class MHBeautyManager {

    private Bitmap mFilter;
    private int mSkinWhiting;
    private int mSkinSmooth;
    private int mSkinTenderness;
    private BeautyDataModel mBeautyDataModel;
    private boolean mDestroyed;

    public MHBeautyManager(Context context, boolean useTexture) {
    }

    public void setFilter(Bitmap filter) {
        mFilter = filter;
    }

    public Bitmap getFilter() {
        return mFilter;
    }

    public void setSkinWhiting(int value) {
        mSkinWhiting = value;
    }

    public int getSkinWhiting() {
        return mSkinWhiting;
    }

    public void setSkinSmooth(int value) {
        mSkinSmooth = value;
    }

    public int getSkinSmooth() {
        return mSkinSmooth;
    }

    public void setSkinTenderness(int value) {
        mSkinTenderness = value;
    }

    public int getSkinTenderness() {
        return mSkinTenderness;
    }

    public void setBeautyDataModel(BeautyDataModel model) {
        mBeautyDataModel = model;
    }

    public int render(int textureId, int width, int height) {
        return textureId;
    }

    public void destroy() {
        mDestroyed = true;
        mFilter = null;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }
}
