// Stand-in for the customised Tencent TUIKit (com.tencent.qcloud.tim.uikit), not served here: working replacement
// with only the members this app calls, on the in-process IM of the com.tencent.imsdk stand-in.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGAImageView;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.component.NoticeLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatProvider;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

/**
 * 单聊界面：标题栏、联系方式提示、消息列表（背后是 SVGA 背景）、礼物按钮、输入区。
 */
public class ChatLayout extends LinearLayout {
    private final TitleBarLayout mTitleBar;
    private final NoticeLayout mNoticeLayout;
    private final SVGAImageView mMessageBackGround;
    private final MessageLayout mMessageLayout;
    private final TextView mSendGiftView;
    private final InputLayout mInputLayout;
    private final MessageListAdapter mAdapter = new MessageListAdapter();
    private ChatInfo mChatInfo;

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        setOrientation(VERTICAL);
        mTitleBar = new TitleBarLayout(context);
        mNoticeLayout = new NoticeLayout(context);
        FrameLayout messageArea = new FrameLayout(context);
        mMessageBackGround = new SVGAImageView(context, null);
        mMessageBackGround.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mMessageLayout = new MessageLayout(context);
        messageArea.addView(mMessageBackGround, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        messageArea.addView(mMessageLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSendGiftView = new TextView(context);
        mSendGiftView.setText("送礼物");
        mSendGiftView.setTextColor(Color.RED);
        mSendGiftView.setGravity(Gravity.END);
        mSendGiftView.setPadding(12 * dp, 4 * dp, 12 * dp, 4 * dp);
        mInputLayout = new InputLayout(context);
        addView(mTitleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mNoticeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(messageArea, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mSendGiftView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mInputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** 接好消息列表、输入区的发送和标题栏的返回 */
    public void initDefault() {
        mMessageLayout.setAdapter(mAdapter);
        mInputLayout.setMessageHandler(this::sendMessage);
        mTitleBar.setOnLeftClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
    }

    /** 打开与 chatInfo.id 的会话：设为当前会话、载入消息、标为已读 */
    public void setChatInfo(ChatInfo chatInfo) {
        mChatInfo = chatInfo;
        if (chatInfo == null) {
            return;
        }
        mTitleBar.setTitle(chatInfo.getChatName(), ITitleBarLayout.POSITION.MIDDLE);
        C2CChatManagerKit kit = getChatManager();
        kit.setCurrentChatInfo(chatInfo);
        kit.enterChat(chatInfo.getId());
        kit.loadChatMessages(null, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                mAdapter.setDataSource((ChatProvider) data);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.toastLongMessage("加载消息失败：" + errMsg);
            }
        });
    }

    public ChatInfo getChatInfo() {
        return mChatInfo;
    }

    public C2CChatManagerKit getChatManager() {
        return C2CChatManagerKit.getInstance();
    }

    public void exitChat() {
        getChatManager().exitChat();
        AudioPlayer.getInstance().stopPlay();
    }

    public TitleBarLayout getTitleBar() {
        return mTitleBar;
    }

    public NoticeLayout getNoticeLayout() {
        return mNoticeLayout;
    }

    public SVGAImageView getMessageBackGround() {
        return mMessageBackGround;
    }

    public MessageLayout getMessageLayout() {
        return mMessageLayout;
    }

    public View getSendGiftView() {
        return mSendGiftView;
    }

    public InputLayout getInputLayout() {
        return mInputLayout;
    }

    private void sendMessage(MessageInfo msg) {
        if (mChatInfo == null || msg == null) {
            return;
        }
        // 其他页面（如通话中的自定义消息）可能换过当前会话，发送前换回本页的会话
        getChatManager().setCurrentChatInfo(mChatInfo);
        getChatManager().sendMessage(msg, false, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.toastLongMessage("发送失败：" + errMsg);
            }
        });
    }
}
