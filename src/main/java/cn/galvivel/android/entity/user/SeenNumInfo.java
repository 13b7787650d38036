/*
 * Carries a single new_visitors count, which reads zero when never set.
 */
package cn.galvivel.android.entity.user;

public class SeenNumInfo {

    private int new_visitors;

    public int getNew_visitors() {
        return new_visitors;
    }

    public void setNew_visitors(int new_visitors) {
        this.new_visitors = new_visitors;
    }
}
