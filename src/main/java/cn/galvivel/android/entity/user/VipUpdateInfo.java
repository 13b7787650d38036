/*
 * Carries which user changed VIP level and the new level's label: a UserBean with id, nickname and
 * avatar, and a VipLevelBean holding only text.
 */
package cn.galvivel.android.entity.user;

/**
 * VIP 等级变化（comet 消息 type 9 的 body）
 */
public class VipUpdateInfo {

    private UserBean user;
    private VipLevelBean vip_level;

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public VipLevelBean getVip_level() {
        return vip_level;
    }

    public void setVip_level(VipLevelBean vip_level) {
        this.vip_level = vip_level;
    }

    /**
     * Has the same three fields as GuideRecallInfo but is not Parcelable, so it cannot be put in a
     * Bundle as it is.
     */
    public static class UserBean {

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
    }

    /**
     * Only the label text arrives here, with no level number; this type is unrelated to
     * UserInfo.VipLevelBean despite the shared name.
     */
    public static class VipLevelBean {

        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
