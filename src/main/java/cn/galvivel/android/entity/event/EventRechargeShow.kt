/*
 * Holds one mutable Boolean dismiss flag as its only state.
 */
package cn.galvivel.android.entity.event

data class EventRechargeShow(
    var dismiss: Boolean
)
