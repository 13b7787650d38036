/*
 * Wraps a single mutable Boolean status, and data-class equality compares only that field.
 */
package cn.galvivel.android.entity.event

data class EventOnlineStatus(
    var status: Boolean
)
