// Stand-in for the Tencent IM SDK (com.tencent.imsdk, old TIM* API), whose served build only runs native code:
// part of a working in-process IM with only the members this app (and the TUIKit stand-in) calls.
package com.tencent.imsdk;

import java.util.HashMap;
import java.util.Map;

public class TIMUserProfile {
    private final String mIdentifier;
    private final Map<String, Object> mValues = new HashMap<>();

    TIMUserProfile(String identifier) {
        mIdentifier = identifier;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getNickName() {
        return string(TIMFriendshipManager.TIM_PROFILE_TYPE_KEY_NICK);
    }

    public String getFaceUrl() {
        return string(TIMFriendshipManager.TIM_PROFILE_TYPE_KEY_FACEURL);
    }

    public String getSelfSignature() {
        return string(TIMFriendshipManager.TIM_PROFILE_TYPE_KEY_SELFSIGNATURE);
    }

    void put(String key, Object value) {
        mValues.put(key, value);
    }

    private String string(String key) {
        Object value = mValues.get(key);
        return value == null ? "" : value.toString();
    }
}
