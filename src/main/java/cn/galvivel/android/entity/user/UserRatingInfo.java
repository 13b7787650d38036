/*
 * Holds one int score, the form a glamour or rich level answer takes; it reads 0 when unset.
 */
package cn.galvivel.android.entity.user;

/**
 * 魅力/财富值（user/level/glamour, user/level/rich）
 */
public class UserRatingInfo {

    private int score;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
