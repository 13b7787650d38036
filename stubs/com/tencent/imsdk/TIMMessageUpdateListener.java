// Stand-in for the Tencent IM SDK (com.tencent.imsdk, old TIM* API), whose served build only runs native code:
// part of a working in-process IM with only the members this app (and the TUIKit stand-in) calls.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageUpdateListener {
    /**
     * 消息状态变化（自己发出的消息已送达、已读、被删除）。
     */
    boolean onMessagesUpdate(List<TIMMessage> msgs);
}
