/*
 * Describes a VIP status as a score plus two LevelBean objects, current and next, that share one
 * shape. Each level carries its number, a label, strings for icon, badge, avatar frame, background
 * and chat bubble, and a nested ScoreLevelBean with its own name and score. Reading a level's
 * score means walking getCurrent().getScore_level().getScore(), and any missing link is null.
 */
package cn.galvivel.android.entity.user;

/**
 * VIP 等级（user/level/vip）；kept as JSON in UserDao.userVipLevel.
 */
public class UserVipInfo {

    /**
     * wealth score
     */
    private int score;
    /**
     * current and next are separate instances; nothing here ties next's value to current's value.
     */
    private LevelBean current;
    private LevelBean next;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public LevelBean getCurrent() {
        return current;
    }

    public void setCurrent(LevelBean current) {
        this.current = current;
    }

    public LevelBean getNext() {
        return next;
    }

    public void setNext(LevelBean next) {
        this.next = next;
    }

    public static class LevelBean {

        /**
         * 0 not VIP
         */
        private int value;
        private String text;
        private String icon;
        private String badge;
        /**
         * These image fields are plain strings, as sent; none is checked, and an absent one stays
         * null.
         */
        private String avatar_frame;
        private String background;
        private String chat_bubble;
        /**
         * Null when absent, so getScore_level().getName() needs a null check first.
         */
        private ScoreLevelBean score_level;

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

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getBadge() {
            return badge;
        }

        public void setBadge(String badge) {
            this.badge = badge;
        }

        public String getAvatar_frame() {
            return avatar_frame;
        }

        public void setAvatar_frame(String avatar_frame) {
            this.avatar_frame = avatar_frame;
        }

        public String getBackground() {
            return background;
        }

        public void setBackground(String background) {
            this.background = background;
        }

        public String getChat_bubble() {
            return chat_bubble;
        }

        public void setChat_bubble(String chat_bubble) {
            this.chat_bubble = chat_bubble;
        }

        public ScoreLevelBean getScore_level() {
            return score_level;
        }

        public void setScore_level(ScoreLevelBean score_level) {
            this.score_level = score_level;
        }
    }

    /**
     * Its score is separate from UserVipInfo's own top-level score, so the two numbers are read
     * from different places.
     */
    public static class ScoreLevelBean {

        private String name;
        private int score;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getScore() {
            return score;
        }

        public void setScore(int score) {
            this.score = score;
        }
    }
}
