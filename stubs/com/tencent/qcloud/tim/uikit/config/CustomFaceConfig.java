// Stand-in for the customised Tencent TUIKit (com.tencent.qcloud.tim.uikit), not served here: working replacement
// with only the members this app calls, on the in-process IM of the com.tencent.imsdk stand-in.
package com.tencent.qcloud.tim.uikit.config;

/**
 * 自定义表情配置。本应用不添加表情组，这里不保存任何内容。
 */
public class CustomFaceConfig {
}
