/*
 * Single mutable Boolean update flag inside a data class compared by value.
 */
package cn.galvivel.android.entity.event

data class EventUpdateUserInfo(
    var update: Boolean
)
