/*
 * Token returned by call accept or token refresh, with the paid minutes that remain before another
 * refresh is needed.
 */
package cn.galvivel.android.common.tttcallback;

/**
 * 接听/刷新通话 token（call/accept, call/refresh_token）
 */
public class CallAcceptInfo {

    private String token;
    /**
     * minutes the caller can still pay for
     */
    private int next_refresh_token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getNext_refresh_token() {
        return next_refresh_token;
    }

    public void setNext_refresh_token(int next_refresh_token) {
        this.next_refresh_token = next_refresh_token;
    }
}
