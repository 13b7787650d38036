// Stand-in for the customised Tencent TUIKit (com.tencent.qcloud.tim.uikit), not served here: working replacement
// with only the members this app calls, on the in-process IM of the com.tencent.imsdk stand-in.
package com.tencent.qcloud.tim.uikit.base;

import com.tencent.imsdk.TIMMessage;

import java.util.List;

/**
 * TUIKitImpl.addIMEventListener 注册的 IM 事件监听。
 */
public abstract class IMEventListener {
    public void onNewMessages(List<TIMMessage> msgs) {
    }
}
