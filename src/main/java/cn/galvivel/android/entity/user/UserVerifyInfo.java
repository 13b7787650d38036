package cn.galvivel.android.entity.user;

/**
 * 二次验证视频（user/verify_video）。No caller reads its content yet.
 */
public class UserVerifyInfo {
}
