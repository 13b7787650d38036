/*
 * Holds one mutable Int gift count, and this class accepts any Int, including negative values.
 */
package cn.galvivel.android.entity.event

data class EventUpdateGiftNum(
    var giftNum: Int
)
