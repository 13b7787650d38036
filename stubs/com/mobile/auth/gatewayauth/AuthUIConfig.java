// Stand-in for Aliyun number auth's AuthUIConfig (com.mobile.auth.gatewayauth, local AAR, not served):
// plain stand-in with only the members this app calls. Keeps the login page style values.
package com.mobile.auth.gatewayauth;

/**
 * Builder setters store the login page style values, and create() keeps a reference to the builder
 * itself. Only the navigation colour and privacy state can be read back.
 */
public class AuthUIConfig {

    private final Builder mBuilder;

    private AuthUIConfig(Builder builder) {
        mBuilder = builder;
    }

    public int getNavColor() {
        return mBuilder.navColor;
    }

    public boolean isPrivacyState() {
        return mBuilder.privacyState;
    }

    public static class Builder {
        private int navColor;
        private boolean lightColor;
        private int statusBarColor;
        private String logBtnBackgroundPath;
        private int privacyBaseColor;
        private int privacyColor;
        private String checkedImgPath;
        private boolean privacyState;

        public Builder setNavColor(int color) {
            navColor = color;
            return this;
        }

        public Builder setLightColor(boolean light) {
            lightColor = light;
            return this;
        }

        public Builder setStatusBarColor(int color) {
            statusBarColor = color;
            return this;
        }

        public Builder setLogBtnBackgroundPath(String path) {
            logBtnBackgroundPath = path;
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int color) {
            privacyBaseColor = baseColor;
            privacyColor = color;
            return this;
        }

        public Builder setCheckedImgPath(String path) {
            checkedImgPath = path;
            return this;
        }

        public Builder setPrivacyState(boolean checked) {
            privacyState = checked;
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(this);
        }
    }
}
