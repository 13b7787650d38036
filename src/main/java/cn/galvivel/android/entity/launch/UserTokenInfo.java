/*
 * Holds one token string, which stays null until set, and no other state.
 */
package cn.galvivel.android.entity.launch;

/**
 * 推送通道 token（push/refresh_token）
 */
public class UserTokenInfo {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
