/*
 * Holds four fields that are all nullable, so callers must null-check each.
 */
package cn.galvivel.android.entity.user

data class UserOnlineInfo(var user_id: Int?, var nick_name: String?, var avatar: String?,var mount: String?)
