// Stand-in for the customised Tencent TUIKit (com.tencent.qcloud.tim.uikit), not served here: working replacement
// with only the members this app calls, on the in-process IM of the com.tencent.imsdk stand-in.
package com.tencent.qcloud.tim.uikit.config;

import com.tencent.imsdk.TIMSdkConfig;

public class TUIKitConfigs {
    private TIMSdkConfig mSdkConfig;
    private CustomFaceConfig mCustomFaceConfig;
    private GeneralConfig mGeneralConfig = new GeneralConfig();

    public TIMSdkConfig getSdkConfig() {
        return mSdkConfig;
    }

    public TUIKitConfigs setSdkConfig(TIMSdkConfig sdkConfig) {
        mSdkConfig = sdkConfig;
        return this;
    }

    public CustomFaceConfig getCustomFaceConfig() {
        return mCustomFaceConfig;
    }

    public TUIKitConfigs setCustomFaceConfig(CustomFaceConfig customFaceConfig) {
        mCustomFaceConfig = customFaceConfig;
        return this;
    }

    public GeneralConfig getGeneralConfig() {
        return mGeneralConfig;
    }

    public TUIKitConfigs setGeneralConfig(GeneralConfig generalConfig) {
        mGeneralConfig = generalConfig != null ? generalConfig : new GeneralConfig();
        return this;
    }
}
