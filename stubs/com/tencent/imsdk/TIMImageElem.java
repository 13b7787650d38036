// Stand-in for the Tencent IM SDK (com.tencent.imsdk, old TIM* API), whose served build only runs native code:
// part of a working in-process IM with only the members this app (and the TUIKit stand-in) calls.
package com.tencent.imsdk;

public class TIMImageElem extends TIMElem {
    private String mPath;

    /** 本地图片路径（file 路径或 content uri 字符串）。 */
    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Image;
    }
}
