// Stand-in for the Tencent IM SDK (com.tencent.imsdk, old TIM* API), whose served build only runs native code:
// part of a working in-process IM with only the members this app (and the TUIKit stand-in) calls.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /**
     * 收到新消息。返回 true 表示已处理，不再交给后面的监听器。
     */
    boolean onNewMessages(List<TIMMessage> msgs);
}
