/*
 * Describes VIP purchase options: plans, pay methods and the full list of privileges. Each plan
 * has a level, whose privileges field holds only numbers, and a list of day-count and price pairs.
 * The privilege objects carry the matching value plus text and icons, and their enable flag marks
 * which ones the shown level has. PlanBean, its MoneyBean, LevelBean and PrivilegesBean can be
 * written to an Android Parcel and rebuilt from one, each reading its fields in the order it wrote
 * them; VipInfo itself, PaywayBean and TypeBean cannot.
 */
package cn.galvivel.android.entity.wallet.recharge;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员充值配置（finance/recharge/vip/plan）
 */
public class VipInfo {

    /**
     * All three lists start null. privileges is the full list of privileges, while each plan's
     * level holds only numbers that match values in it.
     */
    private List<PlanBean> plan;
    private List<PaywayBean> payway;
    private List<PrivilegesBean> privileges;

    public List<PlanBean> getPlan() {
        return plan;
    }

    public void setPlan(List<PlanBean> plan) {
        this.plan = plan;
    }

    public List<PaywayBean> getPayway() {
        return payway;
    }

    public void setPayway(List<PaywayBean> payway) {
        this.payway = payway;
    }

    public List<PrivilegesBean> getPrivileges() {
        return privileges;
    }

    public void setPrivileges(List<PrivilegesBean> privileges) {
        this.privileges = privileges;
    }

    public static class PlanBean implements Parcelable {

        /**
         * level and money are the two parts a plan carries, and either may be null.
         */
        private LevelBean level;
        private List<MoneyBean> money;

        /**
         * No-arg constructor for building plans field by field; the Parcel constructor below is
         * protected.
         */
        public PlanBean() {
        }

        public LevelBean getLevel() {
            return level;
        }

        public void setLevel(LevelBean level) {
            this.level = level;
        }

        public List<MoneyBean> getMoney() {
            return money;
        }

        public void setMoney(List<MoneyBean> money) {
            this.money = money;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes level through its own writeToParcel, then money as a typed list. A null level
            // or a null list is recorded as null and read back as null.
            dest.writeParcelable(this.level, flags);
            dest.writeTypedList(this.money);
        }

        protected PlanBean(Parcel in) {
            // Reads in write order. The class loader lets the Parcel find LevelBean, and
            // MoneyBean.CREATOR builds each list entry.
            this.level = in.readParcelable(LevelBean.class.getClassLoader());
            this.money = in.createTypedArrayList(MoneyBean.CREATOR);
        }

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        /**
         * Android looks up a Parcelable's rebuild factory by the exact field name CREATOR, so
         * renaming it breaks unparceling.
         */
        public static final Creator<PlanBean> CREATOR = new Creator<PlanBean>() {
            @Override
            public PlanBean createFromParcel(Parcel source) {
                return new PlanBean(source);
            }

            @Override
            public PlanBean[] newArray(int size) {
                // Gives sized arrays for the platform's typed-array reads; entries start null.
                return new PlanBean[size];
            }
        };

        /**
         * One duration option: a day count and its price string.
         */
        public static class MoneyBean implements Parcelable {

            private int days;
            /**
             * yuan
             */
            private String money;

            public MoneyBean() {
            }

            public int getDays() {
                return days;
            }

            public void setDays(int days) {
                this.days = days;
            }

            public String getMoney() {
                return money;
            }

            public void setMoney(String money) {
                this.money = money;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Writes an int, then a string; the constructor reads the same two in the same
                // order.
                dest.writeInt(this.days);
                dest.writeString(this.money);
            }

            protected MoneyBean(Parcel in) {
                this.days = in.readInt();
                this.money = in.readString();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<MoneyBean> CREATOR = new Creator<MoneyBean>() {
                @Override
                public MoneyBean createFromParcel(Parcel source) {
                    return new MoneyBean(source);
                }

                @Override
                public MoneyBean[] newArray(int size) {
                    return new MoneyBean[size];
                }
            };
        }
    }

    /**
     * The level shown by a plan. Its privileges are bare numbers to match against PrivilegesBean
     * values.
     */
    public static class LevelBean implements Parcelable {

        private String text;
        private String badge;
        /**
         * values of the privileges this level has
         */
        private List<Integer> privileges;

        public LevelBean() {
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getBadge() {
            return badge;
        }

        public void setBadge(String badge) {
            this.badge = badge;
        }

        public List<Integer> getPrivileges() {
            return privileges;
        }

        public void setPrivileges(List<Integer> privileges) {
            this.privileges = privileges;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.text);
            dest.writeString(this.badge);
            // writeList stores each Integer with a type tag, so the reading side must supply a
            // loader that can resolve Integer.
            dest.writeList(this.privileges);
        }

        protected LevelBean(Parcel in) {
            this.text = in.readString();
            this.badge = in.readString();
            // A fresh list is filled by readList, so a null list written above comes back as an
            // empty list, not null.
            this.privileges = new ArrayList<Integer>();
            in.readList(this.privileges, Integer.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<LevelBean> CREATOR = new Creator<LevelBean>() {
            @Override
            public LevelBean createFromParcel(Parcel source) {
                return new LevelBean(source);
            }

            @Override
            public LevelBean[] newArray(int size) {
                return new LevelBean[size];
            }
        };
    }

    /**
     * Not Parcelable, unlike the plan types, so pay methods cannot be put in a Bundle as they are.
     */
    public static class PaywayBean {

        private TypeBean type;
        private boolean enabled;

        public TypeBean getType() {
            return type;
        }

        public void setType(TypeBean type) {
            this.type = type;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Same shape as RechargeInfo.TypeBean but a separate class, so the two are not
     * interchangeable.
     */
    public static class TypeBean {

        /**
         * 1 Alipay, 2 WeChat
         */
        private int value;
        private String name;
        private String tag;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

    /**
     * One entry of the full privilege list; value is the number that a LevelBean's privileges list
     * refers to.
     */
    public static class PrivilegesBean implements Parcelable {

        private int value;
        private String text;
        private String description;
        private String icon;
        private String disabled_icon;
        /**
         * whether the shown level has it (set locally)
         */
        private boolean enable;

        public PrivilegesBean() {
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

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getDisabled_icon() {
            return disabled_icon;
        }

        public void setDisabled_icon(String disabled_icon) {
            this.disabled_icon = disabled_icon;
        }

        public boolean isEnable() {
            return enable;
        }

        /**
         * Returns the same field as isEnable, so both names read one value.
         */
        public boolean getEnable() {
            return enable;
        }

        /**
         * Unlike the transient flags in the other beans, enable is an ordinary field and is also
         * written to the Parcel.
         */
        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.value);
            dest.writeString(this.text);
            dest.writeString(this.description);
            dest.writeString(this.icon);
            dest.writeString(this.disabled_icon);
            // The boolean is stored as one byte, 1 or 0, and the reader treats any non-zero byte
            // as true.
            dest.writeByte(this.enable ? (byte) 1 : (byte) 0);
        }

        /**
         * Reads an int, four strings and the byte, in write order; a new field must be added at
         * the same position in both methods.
         */
        protected PrivilegesBean(Parcel in) {
            this.value = in.readInt();
            this.text = in.readString();
            this.description = in.readString();
            this.icon = in.readString();
            this.disabled_icon = in.readString();
            this.enable = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PrivilegesBean> CREATOR = new Creator<PrivilegesBean>() {
            @Override
            public PrivilegesBean createFromParcel(Parcel source) {
                return new PrivilegesBean(source);
            }

            @Override
            public PrivilegesBean[] newArray(int size) {
                return new PrivilegesBean[size];
            }
        };
    }
}
