/*
 * Holds two mutable strings, sign and user_id, with value-based equality.
 */
package cn.galvivel.android.entity.user

data class UserImInfo(var sign: String, var user_id: String)
