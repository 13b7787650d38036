/*
 * Carries one mutable refresh flag, so two instances are equal exactly when their flags match.
 */
package cn.galvivel.android.entity.event

data class EventRefreshCharge(
    var refresh: Boolean
)
