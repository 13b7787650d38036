/*
 * Holds the guide page's user-fetch result as Gson parses it: a continue flag, a times count, a
 * next_time value and a list of AnchorInfo users, each read and written through plain getters and
 * setters.
 */
package cn.galvivel.android.entity;

import cn.galvivel.android.entity.home.AnchorInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 引导页获取用户信息
 */
public class GuideUserInfo {

    /**
     * The JSON key is "continue", a reserved word in Java, so the annotation binds that key to the
     * field isContinue.
     */
    @SerializedName("continue")
    private boolean isContinue;
    private int times;
    private long next_time;
    private List<AnchorInfo> users;

    public boolean isContinue() {
        return isContinue;
    }

    public void setContinue(boolean aContinue) {
        isContinue = aContinue;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public long getNext_time() {
        return next_time;
    }

    public void setNext_time(long next_time) {
        this.next_time = next_time;
    }

    public List<AnchorInfo> getUsers() {
        return users;
    }

    public void setUsers(List<AnchorInfo> users) {
        this.users = users;
    }
}
