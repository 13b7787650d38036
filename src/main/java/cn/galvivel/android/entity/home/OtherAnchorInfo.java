/*
 * Models another user's profile page as one object tree: identity fields sit at the top level, and
 * nested beans hold gender, price settings, balance with its VIP level, rating stats, glamour and
 * rich level icons, the gallery list and share data. ValueTextBean is reused wherever a numeric
 * value comes paired with display text, so gender, average stars and each gallery item's type
 * share one shape. Every class in the tree implements Serializable, so the whole profile can be
 * written with Java serialization. None of them declares serialVersionUID, so the JVM derives one
 * from the class shape, and adding or removing a field stops older serialized copies from being
 * read back.
 */
package cn.galvivel.android.entity.home;

import java.io.Serializable;
import java.util.List;

/**
 * 他人主页资料（user/profile/home）
 */
public class OtherAnchorInfo implements Serializable {

    /**
     * id is an int while im_id is a separate String, and neither is derived from the other here.
     */
    private int id;
    private String im_id;
    private String nick_name;
    private String avatar;
    private int age;
    /**
     * gender uses the shared ValueTextBean: text carries the label ready for display and value the
     * numeric code.
     */
    private ValueTextBean gender;
    /**
     * tags is declared only as List, so Java serialization of this object succeeds only if the
     * List instance assigned here is itself Serializable.
     */
    private List<String> tags;
    private String weixin;
    private String qq;
    /**
     * is_buy_contact and is_followed are primitives, so they read false until set; their accessors
     * keep the is_ prefix, giving isIs_buy_contact and isIs_followed.
     */
    private boolean is_buy_contact;
    private boolean is_followed;
    private SettingsBean settings;
    /**
     * Reaching the VIP icon takes getBalance().getVip_level().getIcon(); any link left unset is
     * null, so each step needs a null check.
     */
    private BalanceBean balance;
    private StatsBean stats;
    private LevelBean level;
    private List<GalleriesBean> galleries;
    private ShareBean share;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIm_id() {
        return im_id;
    }

    public void setIm_id(String im_id) {
        this.im_id = im_id;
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

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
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

    public boolean isIs_buy_contact() {
        return is_buy_contact;
    }

    public void setIs_buy_contact(boolean is_buy_contact) {
        this.is_buy_contact = is_buy_contact;
    }

    public boolean isIs_followed() {
        return is_followed;
    }

    public void setIs_followed(boolean is_followed) {
        this.is_followed = is_followed;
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

    public StatsBean getStats() {
        return stats;
    }

    public void setStats(StatsBean stats) {
        this.stats = stats;
    }

    public LevelBean getLevel() {
        return level;
    }

    public void setLevel(LevelBean level) {
        this.level = level;
    }

    /**
     * Returns the held list itself, not a copy, so edits made through it change this profile.
     */
    public List<GalleriesBean> getGalleries() {
        return galleries;
    }

    public void setGalleries(List<GalleriesBean> galleries) {
        this.galleries = galleries;
    }

    public ShareBean getShare() {
        return share;
    }

    public void setShare(ShareBean share) {
        this.share = share;
    }

    /**
     * Shared value/text pair; because the same class backs gender, avg_stars and gallery type, a
     * change to it alters all three.
     */
    public static class ValueTextBean implements Serializable {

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

    /**
     * Wraps a single int; video_price reads 0 when never set, which can't be told apart from an
     * actual price of 0.
     */
    public static class SettingsBean implements Serializable {

        private int video_price;

        public int getVideo_price() {
            return video_price;
        }

        public void setVideo_price(int video_price) {
            this.video_price = video_price;
        }
    }

    public static class BalanceBean implements Serializable {

        private VipLevelBean vip_level;

        public VipLevelBean getVip_level() {
            return vip_level;
        }

        public void setVip_level(VipLevelBean vip_level) {
            this.vip_level = vip_level;
        }
    }

    /**
     * Holds the VIP tier number plus two image references, icon and avatar_frame, kept as strings.
     */
    public static class VipLevelBean implements Serializable {

        private int value;
        private String icon;
        private String avatar_frame;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getAvatar_frame() {
            return avatar_frame;
        }

        public void setAvatar_frame(String avatar_frame) {
            this.avatar_frame = avatar_frame;
        }
    }

    /**
     * Dividing avg_stars' value by 10.0 rather than 10 keeps the fraction: 37 / 10 gives 3, but 37
     * / 10.0 gives 3.7.
     */
    public static class StatsBean implements Serializable {

        /**
         * average rating times ten: 45 means 4.5
         */
        private ValueTextBean avg_stars;

        public ValueTextBean getAvg_stars() {
            return avg_stars;
        }

        public void setAvg_stars(ValueTextBean avg_stars) {
            this.avg_stars = avg_stars;
        }
    }

    /**
     * glamour and rich are both IconBean, each holding only an icon string, so the two levels
     * differ only in which field holds them.
     */
    public static class LevelBean implements Serializable {

        private IconBean glamour;
        private IconBean rich;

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
    }

    public static class IconBean implements Serializable {

        private String icon;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }

    /**
     * Each item pairs a media url with a thumbnail, and type.value tells which kind it is; nothing
     * here checks that url matches that kind.
     */
    public static class GalleriesBean implements Serializable {

        /**
         * 1 image, 3 video
         */
        private ValueTextBean type;
        private String url;
        private String thumbnail;

        public ValueTextBean getType() {
            return type;
        }

        public void setType(ValueTextBean type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }

    /**
     * Four independent strings with no defaults; each of url, title, description and image is null
     * until set.
     */
    public static class ShareBean implements Serializable {

        private String url;
        private String title;
        private String description;
        private String image;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
