/*
 * Pairs a GiftInfo with an Int index in one mutable value holder.
 */
package cn.galvivel.android.entity.event

import cn.galvivel.android.entity.chat.GiftInfo

data class EventGiftSelect(
    var index: Int,
    var giftInfo: GiftInfo
)
