// Stand-in for Umeng share's SHARE_MEDIA (com.umeng.umsdk:share-core, not served): plain stand-in with the
// platforms this app uses.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    QZONE,
    WEIXIN,
    WEIXIN_CIRCLE
}
