/*
 * Mutable data class carrying one Boolean status flag, compared by value.
 */
package cn.galvivel.android.entity.event

data class EventAppIsLive(
    var status: Boolean
)
