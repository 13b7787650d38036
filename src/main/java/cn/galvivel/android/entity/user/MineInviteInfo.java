package cn.galvivel.android.entity.user;

/**
 * 邀请列表项（user/invite/list）。No caller reads its content yet.
 */
public class MineInviteInfo {
}
