// Stand-in for the Tencent IM SDK (com.tencent.imsdk, old TIM* API), whose served build only runs native code:
// part of a working in-process IM with only the members this app (and the TUIKit stand-in) calls.
package com.tencent.imsdk;

import java.util.List;

public interface TIMRefreshListener {
    /**
     * 当前登录用户的会话有变化（新消息、已读、删除、登录用户切换）。列表为变化的会话，可能为空。
     */
    void onRefreshConversation(List<TIMConversation> conversations);
}
