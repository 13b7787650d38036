/*
 * Single-field data class whose only state is a mutable refresh Boolean.
 */
package cn.galvivel.android.entity.event

data class EventRefreshAccount(
    var refresh: Boolean
)
