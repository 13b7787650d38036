/*
 * Reports binding state as three nullable entries: qq and weixin each hold a SocialBean with the
 * linked nickname, and userPasswrd holds a MobileBean with the phone number.
 */
package cn.galvivel.android.entity.user;

/**
 * 第三方/手机绑定状态（user/social/binded）：a missing or empty entry means not bound.
 */
public class BindInfo {

    private SocialBean qq;
    private SocialBean weixin;
    /**
     * The userPasswrd field holds a MobileBean, so its getter returns the mobile entry and not any
     * password.
     */
    private MobileBean userPasswrd;

    public SocialBean getQq() {
        return qq;
    }

    public void setQq(SocialBean qq) {
        this.qq = qq;
    }

    public SocialBean getWeixin() {
        return weixin;
    }

    public void setWeixin(SocialBean weixin) {
        this.weixin = weixin;
    }

    public MobileBean getUserPasswrd() {
        return userPasswrd;
    }

    public void setUserPasswrd(MobileBean userPasswrd) {
        this.userPasswrd = userPasswrd;
    }

    /**
     * Both social fields share this one type, so adding a field here affects qq and weixin alike.
     */
    public static class SocialBean {

        private String nick_name;

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }
    }

    public static class MobileBean {

        private String mobile;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
