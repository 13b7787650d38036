/*
 * Models the current user's profile as a tree of small nested beans. Most facts, such as gender,
 * verification, zone and levels, sit one or two objects deep rather than in plain fields. Reading
 * a leaf value means walking a chain, for example getZone().getCity().getName() or
 * getLevel().getRich().getScore(), and each link is null whenever its object was never set. The
 * nested types only hold data and have no logic, and several share one shape: ValueTextBean serves
 * both gender and verify.status.
 */
package cn.galvivel.android.entity.user;

import java.util.List;

/**
 * 当前用户资料（user/profile/summary）；UserDao.updateUser copies it into LoginUserInfo.
 */
public class UserInfo {

    private int id;
    private String nick_name;
    private String avatar;
    private String mobile;
    private int age;
    /**
     * value 0 girl, 1 boy
     */
    private ValueTextBean gender;
    /**
     * Wraps a single status, so the number is at getVerify().getStatus().getValue(); with verify
     * unset, that chain throws NullPointerException at getStatus().
     */
    private VerifyBean verify;
    private SettingsBean settings;
    /**
     * Holds coins, the withdrawable balance and the VIP level together, so the VIP number is at
     * getBalance().getVip_level().getValue().
     */
    private BalanceBean balance;
    /**
     * Province and city are each an AreaBean carrying only a name.
     */
    private ZoneBean zone;
    private String weixin;
    private String qq;
    /**
     * Height and weight are doubles and read 0.0 when not set, which cannot be told apart from a 0
     * that was sent.
     */
    private double height;
    private double weight;
    /**
     * Job and constellation reuse the element type of beauty_tags, so one object shape serves both
     * single choices and the tag list.
     */
    private BeautyBean job;
    private BeautyBean constellation;
    private List<BeautyBean> beauty_tags;
    /**
     * Groups the glamour and rich scores, each in its own ScoreBean.
     */
    private LevelBean level;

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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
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

    public VerifyBean getVerify() {
        return verify;
    }

    public void setVerify(VerifyBean verify) {
        this.verify = verify;
    }

    public SettingsBean getSettings() {
        return settings;
    }

    public void setSettings(SettingsBean settings) {
        this.settings = settings;
    }

    public BalanceBean getBalance() {
        return balance;
    }

    public void setBalance(BalanceBean balance) {
        this.balance = balance;
    }

    public ZoneBean getZone() {
        return zone;
    }

    public void setZone(ZoneBean zone) {
        this.zone = zone;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public BeautyBean getJob() {
        return job;
    }

    public void setJob(BeautyBean job) {
        this.job = job;
    }

    public BeautyBean getConstellation() {
        return constellation;
    }

    public void setConstellation(BeautyBean constellation) {
        this.constellation = constellation;
    }

    public List<BeautyBean> getBeauty_tags() {
        return beauty_tags;
    }

    public void setBeauty_tags(List<BeautyBean> beauty_tags) {
        this.beauty_tags = beauty_tags;
    }

    public LevelBean getLevel() {
        return level;
    }

    public void setLevel(LevelBean level) {
        this.level = level;
    }

    /**
     * Shared value-and-text pair. Gender and verify.status both use it, so each carries a number
     * and its matching label text.
     */
    public static class ValueTextBean {

        private int value;
        private String text;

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
    }

    public static class VerifyBean {

        /**
         * 0 not submitted, 1 in review, 2 passed, 3 refused
         */
        private ValueTextBean status;

        public ValueTextBean getStatus() {
            return status;
        }

        public void setStatus(ValueTextBean status) {
            this.status = status;
        }
    }

    /**
     * Holds price and privacy settings. pm_charge_enabled is an int while the three invisibility
     * switches are booleans, so the two kinds are read differently.
     */
    public static class SettingsBean {

        private int video_price;
        private int audio_price;
        /**
         * Stored as an int rather than a boolean, unlike the switches below.
         */
        private int pm_charge_enabled;
        /**
         * hidden (do not disturb)
         */
        private boolean invisible;
        /**
         * invisible_other and invisible_me are separate flags next to invisible, and all three
         * default to false.
         */
        private boolean invisible_other;
        private boolean invisible_me;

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

        public boolean isInvisible() {
            return invisible;
        }

        public void setInvisible(boolean invisible) {
            this.invisible = invisible;
        }

        public boolean isInvisible_other() {
            return invisible_other;
        }

        public void setInvisible_other(boolean invisible_other) {
            this.invisible_other = invisible_other;
        }

        public boolean isInvisible_me() {
            return invisible_me;
        }

        public void setInvisible_me(boolean invisible_me) {
            this.invisible_me = invisible_me;
        }
    }

    /**
     * 余额（also the data of finance/balance）
     */
    public static class BalanceBean {

        /**
         * coins
         */
        private int balance;
        /**
         * Kept apart from balance, so the two amounts can differ.
         */
        private int withdraw_balance;
        /**
         * A VipLevelBean rather than a bare int, carrying value, text and icon together.
         */
        private VipLevelBean vip_level;

        public int getBalance() {
            return balance;
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }

        public int getWithdraw_balance() {
            return withdraw_balance;
        }

        public void setWithdraw_balance(int withdraw_balance) {
            this.withdraw_balance = withdraw_balance;
        }

        public VipLevelBean getVip_level() {
            return vip_level;
        }

        public void setVip_level(VipLevelBean vip_level) {
            this.vip_level = vip_level;
        }
    }

    /**
     * Holds a level number with its label and icon. VipUpdateInfo has its own VipLevelBean with
     * text only, and the two are distinct types.
     */
    public static class VipLevelBean {

        private int value;
        private String text;
        private String icon;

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

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }

    public static class ZoneBean {

        private AreaBean province;
        private AreaBean city;

        public AreaBean getProvince() {
            return province;
        }

        public void setProvince(AreaBean province) {
            this.province = province;
        }

        public AreaBean getCity() {
            return city;
        }

        public void setCity(AreaBean city) {
            this.city = city;
        }
    }

    /**
     * Only a name is kept, so no area code or id is available from the profile.
     */
    public static class AreaBean {

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class LevelBean {

        private ScoreBean glamour;
        private ScoreBean rich;

        public ScoreBean getGlamour() {
            return glamour;
        }

        public void setGlamour(ScoreBean glamour) {
            this.glamour = glamour;
        }

        public ScoreBean getRich() {
            return rich;
        }

        public void setRich(ScoreBean rich) {
            this.rich = rich;
        }
    }

    /**
     * A single-score wrapper used for both glamour and rich; UserRatingInfo carries the same score
     * field at its top level.
     */
    public static class ScoreBean {

        private int score;

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }
    }
}
