/*
 * Pairs an int type with a CallBodyBean body so the two can pass through a Parcel together.
 * writeToParcel emits the type and then the body, and the Parcel constructor reads them back in
 * that order, handing the body to CallBodyBean's own parceling.
 */
package cn.galvivel.android.common.tttcallback;

import android.os.Parcel;
import android.os.Parcelable;

public class CallRequestInfo implements Parcelable {

    private int type;
    private CallBodyBean body;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CallBodyBean getBody() {
        return body;
    }

    public void setBody(CallBodyBean body) {
        this.body = body;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeParcelable(this.body, flags);
    }

    public CallRequestInfo() {
    }

    protected CallRequestInfo(Parcel in) {
        this.type = in.readInt();
        // A null body written by writeToParcel reads back as null, so getBody can return null.
        this.body = in.readParcelable(CallBodyBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CallRequestInfo> CREATOR = new Parcelable.Creator<CallRequestInfo>() {
        @Override
        public CallRequestInfo createFromParcel(Parcel source) {
            return new CallRequestInfo(source);
        }

        @Override
        public CallRequestInfo[] newArray(int size) {
            return new CallRequestInfo[size];
        }
    };
}
