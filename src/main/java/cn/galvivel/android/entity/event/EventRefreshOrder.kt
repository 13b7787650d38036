/*
 * Mutable data class wrapping a refresh Boolean and nothing else.
 */
package cn.galvivel.android.entity.event

data class EventRefreshOrder(
    var refresh: Boolean
)
