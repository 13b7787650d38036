/*
 * Carries one mutable Int position with no bounds checking in this class.
 */
package cn.galvivel.android.entity.event

data class EventSelectIndex(
    var position: Int
)
