// Stand-in for dkplayer's TitleView (com.github.dueeeke.dkplayer:dkplayer-ui 3.2.x), not served here:
// plain stand-in with only the members this app calls. A top bar with a back arrow, shown only while the
// player is full screen and its controls are showing; the arrow leaves full screen.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;

public class TitleView extends FrameLayout implements IControlComponent {

    private ControlWrapper mControlWrapper;

    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(GONE);
        TextView back = new TextView(context);
        back.setText("\u2039");
        back.setTextColor(Color.WHITE);
        back.setTextSize(28);
        back.setPadding(24, 8, 24, 8);
        back.setOnClickListener(v -> {
            if (mControlWrapper != null) mControlWrapper.stopFullScreen();
        });
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        update();
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        update();
    }

    private void update() {
        boolean show = mControlWrapper != null && mControlWrapper.isFullScreen() && mControlWrapper.isShowing();
        setVisibility(show ? VISIBLE : GONE);
    }
}
