/*
 * Wraps a nullable MessageInfo, so whoever reads message must handle null.
 */
package cn.galvivel.android.entity.event

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo

data class EventSendMessage(
    var message: MessageInfo?
)
