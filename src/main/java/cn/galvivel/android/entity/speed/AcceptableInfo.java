/*
 * Models one page of orders that can still be taken: records lists the orders and has_more says
 * whether another page exists. Each RecordsBean links an order id and an amount to a UserBean that
 * holds the user's nickname, age, avatar, gender and VIP icon. The gender and VIP data sit in
 * their own nested GenderBean and VipBean, so reaching the icon takes
 * getUser().getVip().getIcon(), with a possible null at each step.
 */
package cn.galvivel.android.entity.speed;

import java.util.List;

/**
 * 可抢的订单（callme/order/acceptable）
 */
public class AcceptableInfo {

    private List<RecordsBean> records;
    /**
     * has_more reads false when never set, so a missing flag looks the same as a last page.
     */
    private boolean has_more;

    public List<RecordsBean> getRecords() {
        return records;
    }

    public void setRecords(List<RecordsBean> records) {
        this.records = records;
    }

    public boolean isHas_more() {
        return has_more;
    }

    public void setHas_more(boolean has_more) {
        this.has_more = has_more;
    }

    public static class RecordsBean {

        /**
         * order id
         */
        private int id;
        /**
         * amount is a plain int with no unit given in this class; it reads 0 until set.
         */
        private int amount;
        /**
         * user can be null when unset, so reading the nickname through getUser() needs a check
         * first.
         */
        private UserBean user;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }
    }

    /**
     * This UserBean has no id field, so an order row carries no user id; the order id in
     * RecordsBean is its only key.
     */
    public static class UserBean {

        private String nick_name;
        private int age;
        private String avatar;
        private GenderBean gender;
        private VipBean vip;

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public GenderBean getGender() {
            return gender;
        }

        public void setGender(GenderBean gender) {
            this.gender = gender;
        }

        public VipBean getVip() {
            return vip;
        }

        public void setVip(VipBean vip) {
            this.vip = vip;
        }
    }

    public static class GenderBean {

        private int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * VipBean holds just the icon string, which is null when unset.
     */
    public static class VipBean {

        private String icon;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
