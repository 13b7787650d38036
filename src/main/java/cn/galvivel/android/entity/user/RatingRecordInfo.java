/*
 * Describes one call rating: the user shown with it (id, nickname, avatar, age, gender) and the
 * tag strings given in that rating. Gender is wrapped in its own GenderBean, so its number is read
 * as getUser().getGender().getValue().
 */
package cn.galvivel.android.entity.user;

import java.util.List;

/**
 * 通话评价记录（user/rating/list）
 */
public class RatingRecordInfo {

    /**
     * Null until set, like tags, so check it for null before walking into gender.
     */
    private UserBean user;
    private List<String> tags;

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public static class UserBean {

        private int id;
        private String nick_name;
        private String avatar;
        private int age;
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

        public GenderBean getGender() {
            return gender;
        }

        public void setGender(GenderBean gender) {
            this.gender = gender;
        }
    }

    /**
     * A wrapper object rather than a plain int, so a missing gender object (null) and a value of 0
     * are two different cases.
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
