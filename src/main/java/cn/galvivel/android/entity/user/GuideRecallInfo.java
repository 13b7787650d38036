/*
 * Holds a user's id, nickname and avatar, and can be flattened into an Android Parcel and rebuilt
 * from one. writeToParcel writes the three fields in a fixed order, and the Parcel constructor
 * reads them back in that same order when CREATOR is called to unpack the object.
 */
package cn.galvivel.android.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 导师召回（comet 消息 type 8 的 body）
 */
public class GuideRecallInfo implements Parcelable {

    private int user_id;
    private String nick_name;
    private String avatar;

    /**
     * Empty constructor for building the object field by field; the Parcel constructor is
     * protected, so callers outside the package create instances only here or through CREATOR.
     */
    public GuideRecallInfo() {
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is int, string, string; the constructor below must read in exactly this order,
        // or values land in the wrong fields.
        dest.writeInt(this.user_id);
        dest.writeString(this.nick_name);
        dest.writeString(this.avatar);
    }

    protected GuideRecallInfo(Parcel in) {
        this.user_id = in.readInt();
        this.nick_name = in.readString();
        this.avatar = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GuideRecallInfo> CREATOR = new Creator<GuideRecallInfo>() {
        @Override
        public GuideRecallInfo createFromParcel(Parcel source) {
            return new GuideRecallInfo(source);
        }

        @Override
        public GuideRecallInfo[] newArray(int size) {
            return new GuideRecallInfo[size];
        }
    };
}
