/*
 * Describes a gift broadcast message: BodyBean joins one GiftBean holding name, icon and ani
 * strings, a quantity, and two UserBean entries for sender and receiver. The outer class declares
 * no fields or methods and only contains these nested types.
 */
package cn.galvivel.android.entity.user;

/**
 * 礼物飘屏推送（comet 消息 type 1）：the message body is parsed straight into BodyBean.
 */
public class GiftPushInfo {

    /**
     * Because sender and receiver share UserBean, both carry nickname, avatar and vip_icon, and a
     * change to that class affects both sides.
     */
    public static class BodyBean {

        private GiftBean gift;
        /**
         * qty reads 0 when absent, which can't be told apart from an explicit zero.
         */
        private int qty;
        private UserBean sender;
        private UserBean receiver;

        public GiftBean getGift() {
            return gift;
        }

        public void setGift(GiftBean gift) {
            this.gift = gift;
        }

        public int getQty() {
            return qty;
        }

        public void setQty(int qty) {
            this.qty = qty;
        }

        public UserBean getSender() {
            return sender;
        }

        public void setSender(UserBean sender) {
            this.sender = sender;
        }

        public UserBean getReceiver() {
            return receiver;
        }

        public void setReceiver(UserBean receiver) {
            this.receiver = receiver;
        }
    }

    /**
     * ani is a separate field from icon, so a gift can carry a static icon without ani, or the
     * reverse.
     */
    public static class GiftBean {

        private String name;
        private String icon;
        private String ani;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getAni() {
            return ani;
        }

        public void setAni(String ani) {
            this.ani = ani;
        }
    }

    public static class UserBean {

        private String nick_name;
        private String avatar;
        /**
         * vip_icon is null when unset, as are nick_name and avatar.
         */
        private String vip_icon;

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

        public String getVip_icon() {
            return vip_icon;
        }

        public void setVip_icon(String vip_icon) {
            this.vip_icon = vip_icon;
        }
    }
}
