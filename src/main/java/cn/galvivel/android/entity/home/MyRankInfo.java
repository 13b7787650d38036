/*
 * Holds the signed-in user's own leaderboard entry: a nested UserBean with nickname and avatar,
 * the score in rank_value and the position in ranking, each read and written only through plain
 * getters and setters.
 */
package cn.galvivel.android.entity.home;

/**
 * 我的排名（rank/user）
 */
public class MyRankInfo {

    private UserBean user;
    private int rank_value;
    /**
     * -1 not ranked
     */
    private int ranking;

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

    public int getRanking() {
        return ranking;
    }

    /**
     * Being a primitive, ranking reads 0 until this setter runs, not the -1 sentinel, so a 0 alone
     * can't be told apart from a value that was never set.
     */
    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public static class UserBean {

        private String nick_name;
        private String avatar;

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
}
