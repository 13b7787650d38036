/*
 * Lists the users who accepted an order: records holds one RecordsBean per user, with id,
 * nickname, age, avatar and a GenderBean that carries only a numeric value. There is no has_more
 * flag here, unlike AcceptableInfo, so nothing in this class marks further pages.
 */
package cn.galvivel.android.entity.speed;

import java.util.List;

/**
 * 接单的女生（callme/order/accept_users）
 */
public class AcceptUsersInfo {

    /**
     * records stays null until set, so a missing list and an empty one differ: the first reads
     * null, the second has size 0.
     */
    private List<RecordsBean> records;

    public List<RecordsBean> getRecords() {
        return records;
    }

    public void setRecords(List<RecordsBean> records) {
        this.records = records;
    }

    public static class RecordsBean {

        private int id;
        private String nick_name;
        private int age;
        private String avatar;
        private GenderBean gender;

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
    }

    /**
     * This GenderBean is its own nested type, not the one in AcceptableInfo or RankInfo, even
     * though each holds the same single int.
     */
    public static class GenderBean {

        private int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
