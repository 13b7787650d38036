/*
 * Its one mutable refresh Boolean is its only state, so instances differ only in that flag.
 */
package cn.galvivel.android.entity.event

data class EventRefreshFollow(
    var refresh: Boolean
)
