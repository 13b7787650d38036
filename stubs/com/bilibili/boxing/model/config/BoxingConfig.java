// Stand-in for Boxing (com.bilibili:boxing), not served here: working replacement with only the members this app calls.
package com.bilibili.boxing.model.config;

import android.os.Parcel;
import android.os.Parcelable;

/** What the picker offers: mode, optional crop step, placeholder and camera icons, GIFs or not. */
public class BoxingConfig implements Parcelable {

    public enum Mode {
        /** One image. */
        SINGLE_IMG
    }

    private final Mode mode;
    private BoxingCropOption cropOption;
    private int mediaPlaceHolderRes;
    private int cameraRes;
    private boolean needCamera;
    private boolean needGif;

    public BoxingConfig(Mode mode) {
        this.mode = mode;
    }

    public BoxingConfig withCropOption(BoxingCropOption cropOption) {
        this.cropOption = cropOption;
        return this;
    }

    public BoxingConfig withMediaPlaceHolderRes(int mediaPlaceHolderRes) {
        this.mediaPlaceHolderRes = mediaPlaceHolderRes;
        return this;
    }

    /** Asks for a camera entry (cameraRes is its icon); the system picker used here has none, so it is only kept. */
    public BoxingConfig needCamera(int cameraRes) {
        this.cameraRes = cameraRes;
        this.needCamera = true;
        return this;
    }

    /** Also offers GIF images. */
    public BoxingConfig needGif() {
        this.needGif = true;
        return this;
    }

    public BoxingCropOption getCropOption() {
        return cropOption;
    }

    public boolean isNeedGif() {
        return needGif;
    }

    protected BoxingConfig(Parcel in) {
        int m = in.readInt();
        mode = m < 0 ? null : Mode.values()[m];
        cropOption = in.readParcelable(BoxingCropOption.class.getClassLoader());
        mediaPlaceHolderRes = in.readInt();
        cameraRes = in.readInt();
        needCamera = in.readInt() != 0;
        needGif = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode == null ? -1 : mode.ordinal());
        dest.writeParcelable(cropOption, flags);
        dest.writeInt(mediaPlaceHolderRes);
        dest.writeInt(cameraRes);
        dest.writeInt(needCamera ? 1 : 0);
        dest.writeInt(needGif ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BoxingConfig> CREATOR = new Creator<BoxingConfig>() {
        @Override
        public BoxingConfig createFromParcel(Parcel in) {
            return new BoxingConfig(in);
        }

        @Override
        public BoxingConfig[] newArray(int size) {
            return new BoxingConfig[size];
        }
    };
}
