// Stand-in for the Tencent IM SDK (com.tencent.imsdk, old TIM* API), whose served build only runs native code:
// part of a working in-process IM with only the members this app (and the TUIKit stand-in) calls.
package com.tencent.imsdk;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 资料与好友备注，保存在内存里。资料以 Tag_Profile_IM_* / Tag_Profile_Custom_* 为键，备注以 Tag_SNS_IM_Remark 为键。
 */
public class TIMFriendshipManager {
    public static final String TIM_PROFILE_TYPE_KEY_NICK = "Tag_Profile_IM_Nick";
    public static final String TIM_PROFILE_TYPE_KEY_FACEURL = "Tag_Profile_IM_Image";
    public static final String TIM_PROFILE_TYPE_KEY_SELFSIGNATURE = "Tag_Profile_IM_SelfSignature";
    public static final String TIM_FRIEND_TYPE_KEY_REMARK = "Tag_SNS_IM_Remark";

    private static final TIMFriendshipManager sInstance = new TIMFriendshipManager();

    /**
     * Profiles and remarks live only in this process's memory and are lost when it ends, while the
     * SDK keeps them on its server.
     */
    private final Map<String, TIMUserProfile> mProfiles = new HashMap<>();
    /** 用户 id -> (好友 id -> 好友) */
    private final Map<String, Map<String, TIMFriend>> mFriends = new HashMap<>();

    public static TIMFriendshipManager getInstance() {
        return sInstance;
    }

    /** 已知的用户资料（服务端导入过账号，或该用户改过资料才有），没有时返回 null */
    public synchronized TIMUserProfile queryUserProfile(String identifier) {
        return identifier == null ? null : mProfiles.get(identifier);
    }

    /** 服务端导入账号：写入该用户的昵称与头像，如 IM 服务端的账号导入 */
    public synchronized void importAccount(String identifier, String nick, String faceUrl) {
        // Not an SDK call: it stands in for the server-side account import and writes nick and
        // face URL with no login check.
        TIMUserProfile profile = mProfiles.computeIfAbsent(identifier, TIMUserProfile::new);
        profile.put(TIM_PROFILE_TYPE_KEY_NICK, nick);
        profile.put(TIM_PROFILE_TYPE_KEY_FACEURL, faceUrl);
    }

    public void modifySelfProfile(HashMap<String, Object> profileMap, TIMCallBack callBack) {
        String me = TIMManager.getInstance().getLoginUser();
        if (TextUtils.isEmpty(me)) {
            callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        for (String key : profileMap.keySet()) {
            if (!key.startsWith("Tag_Profile_IM_") && !key.startsWith("Tag_Profile_Custom_")) {
                callBack.onError(TIMManager.ERR_INVALID_PARAMETERS, "unknown profile key " + key);
                return;
            }
        }
        synchronized (this) {
            TIMUserProfile profile = mProfiles.get(me);
            if (profile == null) {
                profile = new TIMUserProfile(me);
                mProfiles.put(me, profile);
            }
            for (Map.Entry<String, Object> entry : profileMap.entrySet()) {
                profile.put(entry.getKey(), entry.getValue());
            }
        }
        // Succeeds on the caller's thread before returning; nothing is sent to a server.
        callBack.onSuccess();
    }

    public void modifyFriend(String identifier, HashMap<String, Object> values, TIMCallBack callBack) {
        String me = TIMManager.getInstance().getLoginUser();
        if (TextUtils.isEmpty(me)) {
            callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (TextUtils.isEmpty(identifier)) {
            callBack.onError(TIMManager.ERR_INVALID_PARAMETERS, "identifier is required");
            return;
        }
        for (String key : values.keySet()) {
            if (!TIM_FRIEND_TYPE_KEY_REMARK.equals(key) && !key.startsWith("Tag_SNS_Custom_")) {
                callBack.onError(TIMManager.ERR_INVALID_PARAMETERS, "unknown friend key " + key);
                return;
            }
        }
        synchronized (this) {
            Map<String, TIMFriend> friends = mFriends.get(me);
            if (friends == null) {
                friends = new HashMap<>();
                mFriends.put(me, friends);
            }
            TIMFriend friend = friends.get(identifier);
            if (friend == null) {
                // Any identifier gets a friend record here, so no friendship has to exist before a
                // remark is set.
                friend = new TIMFriend(identifier);
                friends.put(identifier, friend);
            }
            if (values.containsKey(TIM_FRIEND_TYPE_KEY_REMARK)) {
                Object remark = values.get(TIM_FRIEND_TYPE_KEY_REMARK);
                friend.setRemark(remark == null ? "" : remark.toString());
            }
        }
        callBack.onSuccess();
    }

    /** 当前登录用户对 identifier 的好友记录（设置过备注才有），没有时返回 null */
    public synchronized TIMFriend queryFriend(String identifier) {
        Map<String, TIMFriend> friends = mFriends.get(TIMManager.getInstance().getLoginUser());
        return friends == null ? null : friends.get(identifier);
    }
}
