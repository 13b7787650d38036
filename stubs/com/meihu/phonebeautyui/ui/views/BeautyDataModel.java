// Stand-in for the Meihu beauty UI's BeautyDataModel (com.meihu, local AAR, not served): plain stand-in
// with only the members this app calls. Keeps the chosen beauty values and sticker/distortion names.
package com.meihu.phonebeautyui.ui.views;

public class BeautyDataModel {

    private static BeautyDataModel sInstance;

    private int[] mBeautyMap = new int[0];
    private String mSpeciallyName;
    private String mDistortionName;

    public static synchronized BeautyDataModel getInstance() {
        if (sInstance == null) sInstance = new BeautyDataModel();
        return sInstance;
    }

    public int[] getCurrentBeautyMap() {
        return mBeautyMap.clone();
    }

    public void setBeautyDataMap(int[] map) {
        mBeautyMap = map == null ? new int[0] : map.clone();
    }

    public String getSpeciallyName() {
        return mSpeciallyName;
    }

    public void setSpeciallyName(String name) {
        mSpeciallyName = name;
    }

    public String getDistortionName() {
        return mDistortionName;
    }

    public void setDistortionName(String name) {
        mDistortionName = name;
    }

    /** Forgets everything; the next getInstance() starts empty. */
    public void destroyData() {
        synchronized (BeautyDataModel.class) {
            if (sInstance == this) sInstance = null;
        }
    }
}
