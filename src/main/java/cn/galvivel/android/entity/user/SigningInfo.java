package cn.galvivel.android.entity.user;

/**
 * 签到信息（finance/signin）。No caller reads its content yet.
 */
public class SigningInfo {
}
