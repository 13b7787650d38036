package cn.galvivel.android.entity.user;

/**
 * 选择导师（guide/call）的结果。No caller reads its content yet.
 */
public class GuideVideoInfo {
}
