/*
 * Holds one mutable Int index, and nothing here checks its range.
 */
package cn.galvivel.android.entity.event

data class EventScrollTop(
    var index: Int
)
