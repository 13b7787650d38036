// Stand-in for the customised Tencent TUIKit (com.tencent.qcloud.tim.uikit), not served here: working replacement
// with only the members this app calls, on the in-process IM of the com.tencent.imsdk stand-in.
package com.tencent.qcloud.tim.uikit.modules.message;

import android.net.Uri;
import android.text.TextUtils;

import androidx.core.text.HtmlCompat;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * TIMMessage 与 MessageInfo 之间的转换。自定义消息的 TIMCustomElem 数据是 UTF-8 JSON：
 * {"content": 显示内容(可含 HTML), "type": 类型("100" 礼物, "101" 通话), "ani": 礼物动画地址(可无)}。
 */
public class MessageInfoUtil {
    private static final String KEY_CONTENT = "content";
    private static final String KEY_TYPE = "type";
    private static final String KEY_ANI = "ani";

    public static MessageInfo buildTextMessage(String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        return build(elem);
    }

    public static MessageInfo buildImageMessage(Uri uri, boolean compressed) {
        TIMImageElem elem = new TIMImageElem();
        elem.setPath("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
        return build(elem);
    }

    public static MessageInfo buildCustomMessage(String content, String type) {
        return buildCustomMessage(content, null, type);
    }

    public static MessageInfo buildCustomMessage(String content, String ani, String type) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_CONTENT, content == null ? "" : content);
            json.put(KEY_TYPE, type == null ? "" : type);
            if (!TextUtils.isEmpty(ani)) {
                json.put(KEY_ANI, ani);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(json.toString().getBytes(StandardCharsets.UTF_8));
        return build(elem);
    }

    public static List<MessageInfo> TIMMessages2MessageInfos(List<TIMMessage> timMessages, boolean isGroup) {
        if (timMessages == null) {
            return null;
        }
        List<MessageInfo> list = new ArrayList<>();
        for (TIMMessage timMessage : timMessages) {
            MessageInfo info = TIMMessage2MessageInfo(timMessage);
            if (info != null) {
                list.add(info);
            }
        }
        return list;
    }

    public static MessageInfo TIMMessage2MessageInfo(TIMMessage timMessage) {
        if (timMessage == null || timMessage.getElementCount() == 0) {
            return null;
        }
        MessageInfo info = new MessageInfo();
        info.setTIMMessage(timMessage);
        info.setId(timMessage.getMsgId());
        info.setFromUser(timMessage.getSender());
        info.setSelf(timMessage.isSelf());
        info.setRead(timMessage.isRead());
        info.setMsgTime(timMessage.timestamp());
        TIMElem elem = timMessage.getElement(0);
        if (elem instanceof TIMTextElem) {
            info.setMsgType(MessageInfo.MSG_TYPE_TEXT);
            info.setExtra(((TIMTextElem) elem).getText());
        } else if (elem instanceof TIMImageElem) {
            info.setMsgType(MessageInfo.MSG_TYPE_IMAGE);
            info.setDataPath(((TIMImageElem) elem).getPath());
            info.setExtra("[图片]");
        } else if (elem instanceof TIMCustomElem) {
            info.setMsgType(MessageInfo.MSG_TYPE_CUSTOM);
            JSONObject json = customJson((TIMCustomElem) elem);
            String ani = json == null ? "" : json.optString(KEY_ANI);
            if (!TextUtils.isEmpty(ani)) {
                info.setExtra(ani);
            } else {
                info.setExtra(json == null ? new String(((TIMCustomElem) elem).getData(), StandardCharsets.UTF_8)
                        : json.optString(KEY_CONTENT));
            }
        }
        return info;
    }

    /**
     * 列表里显示的文字：自定义消息显示其 content（HTML 转为带样式文字），其他显示 extra。
     */
    public static CharSequence getDisplayText(MessageInfo info) {
        if (info == null) {
            return "";
        }
        TIMMessage timMessage = info.getTIMMessage();
        if (info.getMsgType() == MessageInfo.MSG_TYPE_CUSTOM && timMessage != null
                && timMessage.getElement(0) instanceof TIMCustomElem) {
            JSONObject json = customJson((TIMCustomElem) timMessage.getElement(0));
            if (json != null) {
                return HtmlCompat.fromHtml(json.optString(KEY_CONTENT), HtmlCompat.FROM_HTML_MODE_LEGACY);
            }
        }
        return info.getExtra() == null ? "" : info.getExtra().toString();
    }

    private static MessageInfo build(TIMElem elem) {
        TIMMessage timMessage = new TIMMessage();
        timMessage.addElement(elem);
        MessageInfo info = TIMMessage2MessageInfo(timMessage);
        info.setFromUser(TIMManager.getInstance().getLoginUser());
        info.setSelf(true);
        return info;
    }

    private static JSONObject customJson(TIMCustomElem elem) {
        try {
            return new JSONObject(new String(elem.getData(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }
}
