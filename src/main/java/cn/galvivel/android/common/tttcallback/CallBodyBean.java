/*
 * Carries one call's details (channel id, the other party as a nested UserBean, call type and
 * amount) as a mutable bean that can travel through Android Parcels, for instance inside a
 * CallRequestInfo. Each class writes its fields in a fixed order, and its Parcel constructor reads
 * them back in that same order, so the nested UserBean is flattened inside its parent's parcel.
 * Adding or reordering a field means changing writeToParcel and the Parcel constructor together.
 */
package cn.galvivel.android.common.tttcallback;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Descriptions:  通话内容body
 */
public class CallBodyBean implements Parcelable {

    private int channel_id;
    private UserBean user;
    private int call_type;
    private int amount;

    public int getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public int getCall_type() {
        return call_type;
    }

    public void setCall_type(int call_type) {
        this.call_type = call_type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public CallBodyBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.channel_id);
        // user may be null: writeParcelable then writes a null marker and readParcelable gives
        // null back, and flags are passed on to the nested write.
        dest.writeParcelable(this.user, flags);
        dest.writeInt(this.call_type);
        dest.writeInt(this.amount);
    }

    /**
     * Reads in exactly the order writeToParcel wrote (int, parcelable, int, int); any mismatch
     * would shift every later field.
     */
    protected CallBodyBean(Parcel in) {
        this.channel_id = in.readInt();
        // UserBean's own class loader lets the parcel find the nested type's CREATOR when
        // unmarshalling.
        this.user = in.readParcelable(UserBean.class.getClassLoader());
        this.call_type = in.readInt();
        this.amount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild the bean, and newArray returns an
     * array filled with nulls.
     */
    public static final Parcelable.Creator<CallBodyBean> CREATOR = new Parcelable.Creator<CallBodyBean>() {
        @Override
        public CallBodyBean createFromParcel(Parcel source) {
            return new CallBodyBean(source);
        }

        @Override
        public CallBodyBean[] newArray(int size) {
            return new CallBodyBean[size];
        }
    };

    /**
     * 通话内容UserBean
     */
    public static class UserBean implements Parcelable {

        private int id;
        private String nick_name;
        private String avatar;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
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
            // nick_name and avatar may be null, since writeString and readString carry null
            // through unchanged.
            dest.writeInt(this.id);
            dest.writeString(this.nick_name);
            dest.writeString(this.avatar);
        }

        public UserBean() {
        }

        protected UserBean(Parcel in) {
            this.id = in.readInt();
            this.nick_name = in.readString();
            this.avatar = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {
            @Override
            public UserBean createFromParcel(Parcel source) {
                return new UserBean(source);
            }

            @Override
            public UserBean[] newArray(int size) {
                return new UserBean[size];
            }
        };
    }
}
