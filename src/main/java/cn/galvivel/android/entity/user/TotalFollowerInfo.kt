/*
 * Wraps one mutable Int field, total_followers, with data-class equality and copy.
 */
package cn.galvivel.android.entity.user

data class TotalFollowerInfo(var total_followers: Int)
