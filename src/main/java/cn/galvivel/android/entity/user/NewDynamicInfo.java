/*
 * Carries a single new_feeds count, which reads zero when never set.
 */
package cn.galvivel.android.entity.user;

public class NewDynamicInfo {
    private int new_feeds;

    public int getNew_feeds() {
        return new_feeds;
    }

    public void setNew_feeds(int new_feeds) {
        this.new_feeds = new_feeds;
    }
}
