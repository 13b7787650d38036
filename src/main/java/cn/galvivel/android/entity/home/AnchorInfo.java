/*
 * List entry for a user or host: profile data, state, follow flag, visitor fields, video gallery
 * and a local selection flag. It implements Parcelable so an entry can travel in an Intent or
 * Bundle. writeToParcel and the Parcel constructor must handle the same fields in the same order,
 * and every nested bean is Parcelable so it can be written with writeParcelable; select is the one
 * field left out, so it is false after unparceling.
 */
package cn.galvivel.android.entity.home;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 主播/用户列表项（推荐、关注、粉丝、看过我、搜索、一键推荐、导师列表，user/status）
 */
public class AnchorInfo implements Parcelable {

    /**
     * User id.
     */
    private int id;
    private String nick_name;
    private String avatar;
    private int age;
    /**
     * value 0 girl, 1 boy
     */
    private ValueTextBean gender;
    /**
     * VIP level value only; unlike DynamicInfo's VipBean, this one has no avatar frame.
     */
    private VipBean vip;
    /**
     * 10 free, 5 busy, other offline
     */
    private ValueTextBean status;
    /**
     * status as shown to VIP viewers
     */
    private ValueTextBean vstatus;
    /**
     * Glamour and rich level icons.
     */
    private StatsBean stats;
    /**
     * Holds one icon in its user field.
     */
    private RateBean rate;
    private boolean is_followed;
    private boolean has_video;
    /**
     * visitor list: new since last look
     */
    private boolean is_new;
    /**
     * visitor list: seconds
     */
    private int time_visitted;
    /**
     * Videos of the user, each with url and cover.
     */
    private GalleryBean gallery;
    /**
     * selection in the one-key hello popup (local only)
     */
    private transient boolean select;

    /**
     * Needed because the Parcel constructor exists; in Java, declaring any constructor removes the
     * implicit no-argument one.
     */
    public AnchorInfo() {
    }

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

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public ValueTextBean getGender() {
        return gender;
    }

    public void setGender(ValueTextBean gender) {
        this.gender = gender;
    }

    public VipBean getVip() {
        return vip;
    }

    public void setVip(VipBean vip) {
        this.vip = vip;
    }

    public ValueTextBean getStatus() {
        return status;
    }

    public void setStatus(ValueTextBean status) {
        this.status = status;
    }

    public ValueTextBean getVstatus() {
        return vstatus;
    }

    public void setVstatus(ValueTextBean vstatus) {
        this.vstatus = vstatus;
    }

    public StatsBean getStats() {
        return stats;
    }

    public void setStats(StatsBean stats) {
        this.stats = stats;
    }

    public RateBean getRate() {
        return rate;
    }

    public void setRate(RateBean rate) {
        this.rate = rate;
    }

    public boolean isIs_followed() {
        return is_followed;
    }

    public void setIs_followed(boolean is_followed) {
        this.is_followed = is_followed;
    }

    public boolean isHas_video() {
        return has_video;
    }

    public void setHas_video(boolean has_video) {
        this.has_video = has_video;
    }

    public boolean isIs_new() {
        return is_new;
    }

    public void setIs_new(boolean is_new) {
        this.is_new = is_new;
    }

    public int getTime_visitted() {
        return time_visitted;
    }

    public void setTime_visitted(int time_visitted) {
        this.time_visitted = time_visitted;
    }

    public GalleryBean getGallery() {
        return gallery;
    }

    public void setGallery(GalleryBean gallery) {
        this.gallery = gallery;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * The order here is the wire format: id, nick_name, avatar, age, gender, vip, status, vstatus,
     * stats, rate, the three flags, time_visitted, gallery. The constructor below reads the same
     * order, and any field added to one side must be added to the other at the same place.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.nick_name);
        dest.writeString(this.avatar);
        dest.writeInt(this.age);
        // writeParcelable also writes the class name, or a null marker when the field is null, so
        // a missing nested object comes back as null.
        dest.writeParcelable(this.gender, flags);
        dest.writeParcelable(this.vip, flags);
        dest.writeParcelable(this.status, flags);
        dest.writeParcelable(this.vstatus, flags);
        dest.writeParcelable(this.stats, flags);
        dest.writeParcelable(this.rate, flags);
        // Booleans are written as one byte each, 1 for true and 0 for false.
        dest.writeByte(this.is_followed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.has_video ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_new ? (byte) 1 : (byte) 0);
        dest.writeInt(this.time_visitted);
        dest.writeParcelable(this.gallery, flags);
    }

    /**
     * Rebuilds an entry by reading the values back in exactly the order writeToParcel wrote them;
     * a mismatch would shift every later read.
     */
    protected AnchorInfo(Parcel in) {
        this.id = in.readInt();
        this.nick_name = in.readString();
        this.avatar = in.readString();
        this.age = in.readInt();
        // The class loader lets readParcelable find the nested class named in the parcel; status
        // and vstatus use ValueTextBean's loader, like gender.
        this.gender = in.readParcelable(ValueTextBean.class.getClassLoader());
        this.vip = in.readParcelable(VipBean.class.getClassLoader());
        this.status = in.readParcelable(ValueTextBean.class.getClassLoader());
        this.vstatus = in.readParcelable(ValueTextBean.class.getClassLoader());
        this.stats = in.readParcelable(StatsBean.class.getClassLoader());
        this.rate = in.readParcelable(RateBean.class.getClassLoader());
        // Any non-zero byte reads as true, matching the 1/0 written above.
        this.is_followed = in.readByte() != 0;
        this.has_video = in.readByte() != 0;
        this.is_new = in.readByte() != 0;
        this.time_visitted = in.readInt();
        // Last value read, matching the last value written.
        this.gallery = in.readParcelable(GalleryBean.class.getClassLoader());
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR; it builds single entries from a Parcel and arrays
     * of a given size.
     */
    public static final Creator<AnchorInfo> CREATOR = new Creator<AnchorInfo>() {
        @Override
        public AnchorInfo createFromParcel(Parcel source) {
            return new AnchorInfo(source);
        }

        @Override
        public AnchorInfo[] newArray(int size) {
            return new AnchorInfo[size];
        }
    };

    /**
     * Code/text pair used for gender, status and vstatus, parcelled as an int followed by a
     * string.
     */
    public static class ValueTextBean implements Parcelable {

        private int value;
        private String text;

        /**
         * Keeps a no-argument constructor alongside the Parcel constructor.
         */
        public ValueTextBean() {
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.value);
            dest.writeString(this.text);
        }

        /**
         * Reads value then text, the order writeToParcel uses.
         */
        protected ValueTextBean(Parcel in) {
            this.value = in.readInt();
            this.text = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ValueTextBean> CREATOR = new Creator<ValueTextBean>() {
            @Override
            public ValueTextBean createFromParcel(Parcel source) {
                return new ValueTextBean(source);
            }

            @Override
            public ValueTextBean[] newArray(int size) {
                return new ValueTextBean[size];
            }
        };
    }

    /**
     * Holds only the VIP level value, parcelled as one int.
     */
    public static class VipBean implements Parcelable {

        private int value;

        public VipBean() {
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.value);
        }

        protected VipBean(Parcel in) {
            this.value = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<VipBean> CREATOR = new Creator<VipBean>() {
            @Override
            public VipBean createFromParcel(Parcel source) {
                return new VipBean(source);
            }

            @Override
            public VipBean[] newArray(int size) {
                return new VipBean[size];
            }
        };
    }

    /**
     * Two level icons; each is written with writeParcelable, so either may be null.
     */
    public static class StatsBean implements Parcelable {

        private IconBean glamour;
        private IconBean rich;

        public StatsBean() {
        }

        public IconBean getGlamour() {
            return glamour;
        }

        public void setGlamour(IconBean glamour) {
            this.glamour = glamour;
        }

        public IconBean getRich() {
            return rich;
        }

        public void setRich(IconBean rich) {
            this.rich = rich;
        }

        /**
         * glamour first, then rich; the constructor below reads them in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.glamour, flags);
            dest.writeParcelable(this.rich, flags);
        }

        protected StatsBean(Parcel in) {
            this.glamour = in.readParcelable(IconBean.class.getClassLoader());
            this.rich = in.readParcelable(IconBean.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<StatsBean> CREATOR = new Creator<StatsBean>() {
            @Override
            public StatsBean createFromParcel(Parcel source) {
                return new StatsBean(source);
            }

            @Override
            public StatsBean[] newArray(int size) {
                return new StatsBean[size];
            }
        };
    }

    /**
     * Holds one IconBean in its user field.
     */
    public static class RateBean implements Parcelable {

        private IconBean user;

        public RateBean() {
        }

        public IconBean getUser() {
            return user;
        }

        public void setUser(IconBean user) {
            this.user = user;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.user, flags);
        }

        protected RateBean(Parcel in) {
            this.user = in.readParcelable(IconBean.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<RateBean> CREATOR = new Creator<RateBean>() {
            @Override
            public RateBean createFromParcel(Parcel source) {
                return new RateBean(source);
            }

            @Override
            public RateBean[] newArray(int size) {
                return new RateBean[size];
            }
        };
    }

    /**
     * One icon url, parcelled as a single string that may be null.
     */
    public static class IconBean implements Parcelable {

        private String icon;

        public IconBean() {
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.icon);
        }

        protected IconBean(Parcel in) {
            this.icon = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<IconBean> CREATOR = new Creator<IconBean>() {
            @Override
            public IconBean createFromParcel(Parcel source) {
                return new IconBean(source);
            }

            @Override
            public IconBean[] newArray(int size) {
                return new IconBean[size];
            }
        };
    }

    /**
     * List of the user's videos.
     */
    public static class GalleryBean implements Parcelable {

        private List<VideoBean> video;

        public GalleryBean() {
        }

        public List<VideoBean> getVideo() {
            return video;
        }

        public void setVideo(List<VideoBean> video) {
            this.video = video;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeTypedList writes the size and then each item; a null list is written as a
            // marker that createTypedArrayList reads back as null.
            dest.writeTypedList(this.video);
        }

        protected GalleryBean(Parcel in) {
            // The list comes back as a new ArrayList built with VideoBean.CREATOR.
            this.video = in.createTypedArrayList(VideoBean.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<GalleryBean> CREATOR = new Creator<GalleryBean>() {
            @Override
            public GalleryBean createFromParcel(Parcel source) {
                return new GalleryBean(source);
            }

            @Override
            public GalleryBean[] newArray(int size) {
                return new GalleryBean[size];
            }
        };

        /**
         * One video: its url and a cover image url.
         */
        public static class VideoBean implements Parcelable {

            private String url;
            private String cover;

            public VideoBean() {
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // url is written before cover, and the constructor reads them in that order.
                dest.writeString(this.url);
                dest.writeString(this.cover);
            }

            protected VideoBean(Parcel in) {
                this.url = in.readString();
                this.cover = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
                @Override
                public VideoBean createFromParcel(Parcel source) {
                    return new VideoBean(source);
                }

                @Override
                public VideoBean[] newArray(int size) {
                    return new VideoBean[size];
                }
            };
        }
    }
}
