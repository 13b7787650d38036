// Stand-in for the Tencent IM SDK (com.tencent.imsdk, old TIM* API), whose served build only runs native code:
// part of a working in-process IM with only the members this app (and the TUIKit stand-in) calls.
package com.tencent.imsdk;

public class TIMCustomElem extends TIMElem {
    private byte[] mData = new byte[0];

    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) {
        mData = data == null ? new byte[0] : data;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Custom;
    }
}
