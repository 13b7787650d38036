/*
 * One post with its author, text, kind, review state, likes, creation time, place and media files.
 * The class and every nested bean are Serializable, so the whole post can be written as one object
 * graph; a nested field of a type that was not Serializable would make writing fail with
 * NotSerializableException.
 */
package cn.galvivel.android.entity.dynamic;

import java.io.Serializable;
import java.util.List;

/**
 * 动态（帖子）
 */
public class DynamicInfo implements Serializable {

    /**
     * Post id.
     */
    private int id;
    /**
     * Author summary: id, name, avatar, age, gender, VIP data and level icons.
     */
    private UserBean user;
    private String content;
    /**
     * 1 image post, 2 video post
     */
    private ValueTextBean type;
    /**
     * 3 under review, 4 rejected (others: shown without a label)
     */
    private ValueTextBean status;
    /**
     * Like count, kept beside liked, which tells whether the current user has liked the post.
     */
    private int total_likes;
    private boolean liked;
    /**
     * seconds
     */
    private long time_created;
    /**
     * City and location text, or null when not set.
     */
    private GeoBean geo;
    /**
     * Media files in order; each holds the file url and a cover with two image sizes.
     */
    private List<FilesBean> files;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ValueTextBean getType() {
        return type;
    }

    public void setType(ValueTextBean type) {
        this.type = type;
    }

    public ValueTextBean getStatus() {
        return status;
    }

    public void setStatus(ValueTextBean status) {
        this.status = status;
    }

    public int getTotal_likes() {
        return total_likes;
    }

    public void setTotal_likes(int total_likes) {
        this.total_likes = total_likes;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public long getTime_created() {
        return time_created;
    }

    public void setTime_created(long time_created) {
        this.time_created = time_created;
    }

    public GeoBean getGeo() {
        return geo;
    }

    public void setGeo(GeoBean geo) {
        this.geo = geo;
    }

    public List<FilesBean> getFiles() {
        return files;
    }

    public void setFiles(List<FilesBean> files) {
        this.files = files;
    }

    /**
     * Code/text pair used for type, status and gender.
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
     * Post author. gender reuses ValueTextBean; vip and stats are nested objects that may be null.
     */
    public static class UserBean implements Serializable {

        private int id;
        private String nick_name;
        private String avatar;
        private int age;
        private ValueTextBean gender;
        private VipBean vip;
        private StatsBean stats;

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

        public StatsBean getStats() {
            return stats;
        }

        public void setStats(StatsBean stats) {
            this.stats = stats;
        }
    }

    /**
     * VIP level value and the url of the frame drawn around the avatar.
     */
    public static class VipBean implements Serializable {

        private int value;
        private String avatar_frame;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public String getAvatar_frame() {
            return avatar_frame;
        }

        public void setAvatar_frame(String avatar_frame) {
            this.avatar_frame = avatar_frame;
        }
    }

    /**
     * Two level badges, glamour and rich, each an IconBean holding one icon url.
     */
    public static class StatsBean implements Serializable {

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

    /**
     * Holds a single icon url.
     */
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
     * Where the post was made: a city name and a location text.
     */
    public static class GeoBean implements Serializable {

        private String city;
        private String location;

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }
    }

    /**
     * One file of the post: its url and a cover object.
     */
    public static class FilesBean implements Serializable {

        private String url;
        private CoverBean cover;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public CoverBean getCover() {
            return cover;
        }

        public void setCover(CoverBean cover) {
            this.cover = cover;
        }
    }

    /**
     * Cover image of a file in two sizes, thumb and small.
     */
    public static class CoverBean implements Serializable {

        private String thumb;
        private String small;

        public String getThumb() {
            return thumb;
        }

        public void setThumb(String thumb) {
            this.thumb = thumb;
        }

        public String getSmall() {
            return small;
        }

        public void setSmall(String small) {
            this.small = small;
        }
    }
}
