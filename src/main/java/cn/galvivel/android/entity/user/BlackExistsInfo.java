/*
 * Carries one in_blacklist flag, which reads false when never set because it is a primitive
 * boolean.
 */
package cn.galvivel.android.entity.user;

public class BlackExistsInfo {

    private boolean in_blacklist;

    public boolean isIn_blacklist() {
        return in_blacklist;
    }

    public void setIn_blacklist(boolean in_blacklist) {
        this.in_blacklist = in_blacklist;
    }
}
