package cn.galvivel.android.entity.user;

/**
 * 运营商一键登录 SDK 回调的 JSON（onTokenSuccess 的 msg）
 */
public class OneKeyInfo {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
