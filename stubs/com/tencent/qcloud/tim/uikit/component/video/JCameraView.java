// Stand-in for the JCameraView of the customised Tencent TUIKit (com.tencent.qcloud.tim.uikit), not served here:
// plain stand-in with only the members this app calls.
package com.tencent.qcloud.tim.uikit.component.video;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.tencent.qcloud.tim.uikit.component.video.listener.ClickListener;
import com.tencent.qcloud.tim.uikit.component.video.listener.ErrorListener;
import com.tencent.qcloud.tim.uikit.component.video.listener.JCameraListener;

/**
 * 拍照/录像界面的替身：黑色预览区、左上角返回、底部拍摄按钮。这里没有相机，预览是黑的，拍到的也是黑的：
 * 缺录音权限时 AudioPermissionError；拍照回调 captureSuccess（黑色画面）；录像写下一个没有画面的视频文件，
 * 回调 recordSuccess（路径、黑色首帧、时长 0），写不成时 onError。
 */
public class JCameraView extends FrameLayout {
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;
    public static final int BUTTON_STATE_BOTH = 0x103;

    private final TextView mTip;
    private final TextView mShutter;
    private int mFeatures = BUTTON_STATE_BOTH;
    private int mMediaQuality;
    private boolean mResumed;
    private ErrorListener mErrorListener;
    private JCameraListener mJCameraListener;
    private ClickListener mLeftClickListener;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        setBackgroundColor(Color.BLACK);
        TextView back = new TextView(context);
        back.setText("返回");
        back.setTextColor(Color.WHITE);
        back.setPadding(16 * dp, 16 * dp, 16 * dp, 16 * dp);
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        mTip = new TextView(context);
        mTip.setTextColor(Color.WHITE);
        LayoutParams tipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        tipParams.bottomMargin = 120 * dp;
        addView(mTip, tipParams);
        mShutter = new TextView(context);
        mShutter.setGravity(Gravity.CENTER);
        mShutter.setTextColor(Color.BLACK);
        mShutter.setBackgroundColor(Color.WHITE);
        LayoutParams shutterParams = new LayoutParams(72 * dp, 72 * dp, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        shutterParams.bottomMargin = 32 * dp;
        addView(mShutter, shutterParams);
        back.setOnClickListener(v -> {
            if (mLeftClickListener != null) {
                mLeftClickListener.onClick();
            }
        });
        mShutter.setOnClickListener(v -> onShutter());
        updateTip();
    }

    public void setFeatures(int features) {
        mFeatures = features;
        updateTip();
    }

    public int getFeatures() {
        return mFeatures;
    }

    /** 录像码率 */
    public void setMediaQuality(int quality) {
        // Kept only for getMediaQuality; nothing is encoded, so it has no effect, unlike in
        // JCameraView, where it drives the recorder.
        mMediaQuality = quality;
    }

    public int getMediaQuality() {
        return mMediaQuality;
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    public void setJCameraLisenter(JCameraListener jCameraListener) {
        mJCameraListener = jCameraListener;
    }

    public void setLeftClickListener(ClickListener clickListener) {
        mLeftClickListener = clickListener;
    }

    /**
     * Only sets the flag onShutter checks; unlike JCameraView, no camera is opened here or
     * released in onPause.
     */
    public void onResume() {
        mResumed = true;
    }

    public void onPause() {
        mResumed = false;
    }

    public boolean isResumed() {
        return mResumed;
    }

    public View getShutterView() {
        return mShutter;
    }

    /**
     * A tap records unless features is BUTTON_STATE_ONLY_CAPTURE, so in BUTTON_STATE_BOTH a tap
     * records here, unlike JCameraView, where a tap takes a photo and a long press records.
     */
    private void onShutter() {
        if (!mResumed || mErrorListener == null) {
            return;
        }
        boolean record = mFeatures != BUTTON_STATE_ONLY_CAPTURE;
        if (record && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            mErrorListener.AudioPermissionError();
            return;
        }
        if (mJCameraListener == null) {
            return;
        }
        Bitmap frame = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLACK);
        if (!record) {
            mJCameraListener.captureSuccess(frame);
            return;
        }
        File video = new File(getContext().getCacheDir(), "record_" + System.currentTimeMillis() + ".mp4");
        try {
            // Leaves a zero-byte file rather than a playable video like the one JCameraView
            // records.
            new FileOutputStream(video).close();
        } catch (IOException e) {
            mErrorListener.onError();
            return;
        }
        mJCameraListener.recordSuccess(video.getPath(), frame, 0);
    }

    private void updateTip() {
        switch (mFeatures) {
            case BUTTON_STATE_ONLY_CAPTURE:
                mTip.setText("轻触拍照");
                mShutter.setText("拍照");
                break;
            case BUTTON_STATE_ONLY_RECORDER:
                mTip.setText("按下录像");
                mShutter.setText("录像");
                break;
            default:
                mTip.setText("轻触拍照，长按摄像");
                mShutter.setText("拍摄");
                break;
        }
    }
}
