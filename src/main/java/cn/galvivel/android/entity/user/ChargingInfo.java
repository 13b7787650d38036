/*
 * Holds charging data, a SettingsBean of prices plus a list of LevelsBean levels, and lets all
 * three types travel through Android Parcels. Each type writes its fields in writeToParcel and
 * reads them back in the same order in a protected Parcel constructor, which its static CREATOR
 * calls. ChargingInfo hands its nested objects to the parcel as whole values, so each nested class
 * needs its own CREATOR for the read to succeed.
 */
package cn.galvivel.android.entity.user;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ChargingInfo implements Parcelable {

    private SettingsBean settings;
    private List<LevelsBean> levels;

    public SettingsBean getSettings() {
        return settings;
    }

    public void setSettings(SettingsBean settings) {
        this.settings = settings;
    }

    public List<LevelsBean> getLevels() {
        return levels;
    }

    public void setLevels(List<LevelsBean> levels) {
        this.levels = levels;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the SettingsBean class name before its fields; the reading
        // constructor resolves that name with SettingsBean's class loader.
        dest.writeParcelable(this.settings, flags);
        // writeList writes the size and then each element tagged with its class name, so every
        // LevelsBean must stay Parcelable.
        dest.writeList(this.levels);
    }

    /**
     * Leaves settings and levels null; only the Parcel constructor fills them.
     */
    public ChargingInfo() {
    }

    protected ChargingInfo(Parcel in) {
        // Reads must follow the write order, settings first and then levels, because a Parcel
        // holds no field names.
        this.settings = in.readParcelable(SettingsBean.class.getClassLoader());
        // readList appends into an existing list, so a fresh ArrayList is created first; after
        // unparceling, levels is a new list, not the sender's instance.
        this.levels = new ArrayList<LevelsBean>();
        in.readList(this.levels, LevelsBean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild a ChargingInfo from a
     * Parcel.
     */
    public static final Creator<ChargingInfo> CREATOR = new Creator<ChargingInfo>() {
        @Override
        public ChargingInfo createFromParcel(Parcel source) {
            return new ChargingInfo(source);
        }

        @Override
        public ChargingInfo[] newArray(int size) {
            return new ChargingInfo[size];
        }
    };

    /**
     * pm_charge_enabled is stored and parcelled as an int, not a boolean.
     */
    public static class SettingsBean implements Parcelable {
        private int video_price;

        private int audio_price;
        private int pm_charge_enabled;

        public int getVideo_price() {
            return video_price;
        }

        public void setVideo_price(int video_price) {
            this.video_price = video_price;
        }

        public int getAudio_price() {
            return audio_price;
        }

        public void setAudio_price(int audio_price) {
            this.audio_price = audio_price;
        }

        public int getPm_charge_enabled() {
            return pm_charge_enabled;
        }

        public void setPm_charge_enabled(int pm_charge_enabled) {
            this.pm_charge_enabled = pm_charge_enabled;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes video, audio, then pm_charge_enabled, and the constructor reads them in that
            // order. If 30, 20, 1 were written and the reads were swapped, video_price would come
            // back as 20.
            dest.writeInt(this.video_price);
            dest.writeInt(this.audio_price);
            dest.writeInt(this.pm_charge_enabled);
        }

        public SettingsBean() {
        }

        protected SettingsBean(Parcel in) {
            this.video_price = in.readInt();
            this.audio_price = in.readInt();
            this.pm_charge_enabled = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<SettingsBean> CREATOR = new Creator<SettingsBean>() {
            @Override
            public SettingsBean createFromParcel(Parcel source) {
                return new SettingsBean(source);
            }

            @Override
            public SettingsBean[] newArray(int size) {
                return new SettingsBean[size];
            }
        };
    }

    public static class LevelsBean implements Parcelable {

        private int id;
        private String name;
        private int score;
        private int max_video_price;
        private int max_audio_price;
        private int amount_ratio;
        private String icon;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }

        public int getMax_video_price() {
            return max_video_price;
        }

        public void setMax_video_price(int max_video_price) {
            this.max_video_price = max_video_price;
        }

        public int getMax_audio_price() {
            return max_audio_price;
        }

        public void setMax_audio_price(int max_audio_price) {
            this.max_audio_price = max_audio_price;
        }

        public int getAmount_ratio() {
            return amount_ratio;
        }

        public void setAmount_ratio(int amount_ratio) {
            this.amount_ratio = amount_ratio;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Seven values go out as int, String, int, int, int, int, String, and the Parcel
            // constructor must call readInt and readString in that same sequence. writeString
            // accepts a null name or icon, and readString returns null for it.
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeInt(this.score);
            dest.writeInt(this.max_video_price);
            dest.writeInt(this.max_audio_price);
            dest.writeInt(this.amount_ratio);
            dest.writeString(this.icon);
        }

        public LevelsBean() {
        }

        protected LevelsBean(Parcel in) {
            this.id = in.readInt();
            this.name = in.readString();
            this.score = in.readInt();
            this.max_video_price = in.readInt();
            this.max_audio_price = in.readInt();
            this.amount_ratio = in.readInt();
            this.icon = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<LevelsBean> CREATOR = new Creator<LevelsBean>() {
            @Override
            public LevelsBean createFromParcel(Parcel source) {
                return new LevelsBean(source);
            }

            @Override
            public LevelsBean[] newArray(int size) {
                return new LevelsBean[size];
            }
        };
    }

}
