/*
 * Lists the three ways a user can sign in.
 */
package cn.galvivel.android.model.user;

public enum LoginType {
    AUTO,
    QQ,
    WEIXIN;
}
