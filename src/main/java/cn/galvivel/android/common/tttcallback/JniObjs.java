package cn.galvivel.android.common.tttcallback;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One RTC engine / push event, carried in the "MyTTTRtcEngineEventHandler_VideoChat" broadcasts.
 * mJniType is one of LocalConstans.CALL_BACK_ON_* (or 3 / 4 for the push's call token and hang-up);
 * the other fields are filled as the event needs them.
 */
public class JniObjs implements Parcelable {

    public int mJniType;
    /** 用户id (RTC uid) */
    public long mUid;
    public int mErrorType;
    public int mReason;
    public int mIdentity;
    public boolean mIsEnableVideo;
    /** 频道名与token (push type 3) */
    public String mChannelName;
    public String mToken;
    /** 余额可通话分钟数 (push type 3) */
    public int mScreenRecordTime;

    public JniObjs() {
    }

    protected JniObjs(Parcel in) {
        mJniType = in.readInt();
        mUid = in.readLong();
        mErrorType = in.readInt();
        mReason = in.readInt();
        mIdentity = in.readInt();
        mIsEnableVideo = in.readByte() != 0;
        mChannelName = in.readString();
        mToken = in.readString();
        mScreenRecordTime = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mJniType);
        dest.writeLong(mUid);
        dest.writeInt(mErrorType);
        dest.writeInt(mReason);
        dest.writeInt(mIdentity);
        dest.writeByte((byte) (mIsEnableVideo ? 1 : 0));
        dest.writeString(mChannelName);
        dest.writeString(mToken);
        dest.writeInt(mScreenRecordTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JniObjs> CREATOR = new Creator<JniObjs>() {
        @Override
        public JniObjs createFromParcel(Parcel in) {
            return new JniObjs(in);
        }

        @Override
        public JniObjs[] newArray(int size) {
            return new JniObjs[size];
        }
    };
}
