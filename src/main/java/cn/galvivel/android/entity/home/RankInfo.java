/*
 * Represents one leaderboard row: rank_value holds the score and UserBean holds the person, with
 * id, nickname, avatar and gender. Unlike MyRankInfo it has no ranking field, so a row's position
 * is not stored here.
 */
package cn.galvivel.android.entity.home;

/**
 * 排行榜项（rank）
 */
public class RankInfo {

    private UserBean user;
    private int rank_value;

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public int getRank_value() {
        return rank_value;
    }

    public void setRank_value(int rank_value) {
        this.rank_value = rank_value;
    }

    /**
     * Separate from MyRankInfo.UserBean, this type adds id and gender, so the two are not
     * interchangeable.
     */
    public static class UserBean {

        private int id;
        private String nick_name;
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
     * GenderBean keeps only the numeric value and carries no text label, unlike
     * OtherAnchorInfo.ValueTextBean.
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
