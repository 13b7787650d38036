// Stand-in for the customised Tencent TUIKit (com.tencent.qcloud.tim.uikit), not served here: working replacement
// with only the members this app calls, on the in-process IM of the com.tencent.imsdk stand-in.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 输入区：第一行 语音 / 输入框 / 发送，第二行 相册 / 拍照 / 视频通话 / 语音通话。
 * 每个操作先问 VideoAudioHandler（返回 false 则不继续），再交给 MessageHandler 发送。
 */
public class InputLayout extends LinearLayout {
    private static final int REQUEST_PHOTO = 1011;
    private static final int REQUEST_CAMERA = 1012;
    private static final int MORE_PHOTO = 0;
    private static final int MORE_CAMERA = 1;

    private final EditText mTextInput;
    private final TextView mSendButton;
    private VideoAudioHandler mVideoAudioHandler;
    private MessageHandler mMessageHandler;
    private boolean mSendFileDisabled;

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        setOrientation(VERTICAL);
        setPadding(8 * dp, 6 * dp, 8 * dp, 6 * dp);
        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView voice = button(context, "语音", dp);
        mTextInput = new EditText(context);
        mTextInput.setMaxLines(4);
        mSendButton = button(context, "发送", dp);
        inputRow.addView(voice);
        inputRow.addView(mTextInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        inputRow.addView(mSendButton);
        LinearLayout actionRow = new LinearLayout(context);
        TextView photo = button(context, "相册", dp);
        TextView camera = button(context, "拍照", dp);
        TextView video = button(context, "视频通话", dp);
        TextView audio = button(context, "语音通话", dp);
        actionRow.addView(photo);
        actionRow.addView(camera);
        actionRow.addView(video);
        actionRow.addView(audio);
        addView(inputRow);
        addView(actionRow);

        mSendButton.setOnClickListener(v -> sendText());
        // The voice button never records anything: when the handler allows it, it only shows a
        // "not supported" toast. The library's voice button records and sends a voice message.
        voice.setOnClickListener(v -> {
            if (mVideoAudioHandler == null || mVideoAudioHandler.onVoiceTalk()) {
                ToastUtil.toastLongMessage("暂不支持发送语音消息");
            }
        });
        photo.setOnClickListener(v -> {
            if (mVideoAudioHandler == null || mVideoAudioHandler.onMoreTalk(MORE_PHOTO)) {
                startForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PHOTO);
            }
        });
        // The system camera is started without an output file, so only the small thumbnail bitmap
        // returned in the "data" extra is saved and sent (see onResult). The library's own camera
        // screen produces a full-size photo.
        camera.setOnClickListener(v -> {
            if (mVideoAudioHandler == null || mVideoAudioHandler.onMoreTalk(MORE_CAMERA)) {
                startForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            }
        });
        video.setOnClickListener(v -> {
            if (mVideoAudioHandler != null) {
                mVideoAudioHandler.onVideoTalk();
            }
        });
        audio.setOnClickListener(v -> {
            if (mVideoAudioHandler != null) {
                mVideoAudioHandler.onAudioTalk();
            }
        });
    }

    /** 本界面没有发送文件的入口，这里只记下设置 */
    public void disableSendFileAction(boolean disable) {
        mSendFileDisabled = disable;
    }

    public boolean isSendFileActionDisabled() {
        return mSendFileDisabled;
    }

    public void setVideoAudioHandler(VideoAudioHandler handler) {
        mVideoAudioHandler = handler;
    }

    public MessageHandler getMessageHandler() {
        return mMessageHandler;
    }

    public void setMessageHandler(MessageHandler handler) {
        mMessageHandler = handler;
    }

    public EditText getInputText() {
        return mTextInput;
    }

    public TextView getSendButton() {
        return mSendButton;
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mTextInput.getWindowToken(), 0);
        }
        mTextInput.clearFocus();
    }

    private void sendText() {
        String text = mTextInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (mVideoAudioHandler != null && !mVideoAudioHandler.onMessageSend()) {
            return;
        }
        if (mMessageHandler != null) {
            mMessageHandler.sendMessage(MessageInfoUtil.buildTextMessage(text));
            mTextInput.setText("");
        }
    }

    private void startForResult(Intent intent, int requestCode) {
        FragmentActivity activity = activity();
        if (activity == null || activity.getSupportFragmentManager().isStateSaved()) {
            return;
        }
        ResultFragment fragment = new ResultFragment();
        fragment.mInputLayout = this;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "tuikit_input_result").commitNow();
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
            ToastUtil.toastLongMessage("没有可以处理的应用");
        }
    }

    void onResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null || mMessageHandler == null) {
            return;
        }
        if (requestCode == REQUEST_PHOTO && data.getData() != null) {
            mMessageHandler.sendMessage(MessageInfoUtil.buildImageMessage(data.getData(), true));
        } else if (requestCode == REQUEST_CAMERA && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            File file = new File(getContext().getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                ToastUtil.toastLongMessage("图片保存失败");
                return;
            }
            mMessageHandler.sendMessage(MessageInfoUtil.buildImageMessage(Uri.fromFile(file), true));
        }
    }

    private FragmentActivity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static TextView button(Context context, String text, int dp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(14);
        view.setPadding(8 * dp, 8 * dp, 8 * dp, 8 * dp);
        return view;
    }

    /** 代 InputLayout 接收相册/相机的返回结果，收到后移除自己 */
    public static class ResultFragment extends Fragment {
        InputLayout mInputLayout;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (mInputLayout != null) {
                mInputLayout.onResult(requestCode, resultCode, data);
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public interface MessageHandler {
        void sendMessage(MessageInfo msg);
    }

    public interface VideoAudioHandler {
        void onVideoTalk();

        boolean onMessageSend();

        void onAudioTalk();

        boolean onVoiceTalk();

        boolean onMoreTalk(int type);
    }
}
