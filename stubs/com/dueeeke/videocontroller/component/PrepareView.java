// Stand-in for dkplayer's PrepareView (com.github.dueeeke.dkplayer:dkplayer-ui 3.2.x), not served here:
// plain stand-in with only the members this app calls. Shows a thumbnail and a start button until the
// video plays. The two children carry the ids the app looks up, R.id.thumb and R.id.start_play, which
// the app's resources must declare (found here by name, as the library's own layout is not served).
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dueeeke.videoplayer.controller.ControlWrapper;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

public class PrepareView extends FrameLayout implements IControlComponent {

    private ControlWrapper mControlWrapper;
    private final ImageView mThumb;
    private final ImageView mStartPlay;

    public PrepareView(Context context) {
        this(context, null);
    }

    public PrepareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PrepareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mThumb = new ImageView(context);
        mThumb.setId(appId(context, "thumb"));
        mThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mThumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mStartPlay = new ImageView(context);
        mStartPlay.setId(appId(context, "start_play"));
        mStartPlay.setImageResource(android.R.drawable.ic_media_play);
        addView(mStartPlay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mStartPlay.setOnClickListener(v -> {
            if (mControlWrapper != null) mControlWrapper.start();
        });
    }

    private static int appId(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    /** A tap anywhere on the view starts playback. */
    public void setClickStart() {
        setOnClickListener(v -> {
            if (mControlWrapper != null) mControlWrapper.start();
        });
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
    }

    /** Visible while idle or failed; gone once the player prepares. */
    @Override
    public void onPlayStateChanged(int playState) {
        boolean show = playState == VideoView.STATE_IDLE || playState == VideoView.STATE_ERROR;
        setVisibility(show ? VISIBLE : GONE);
        if (show) bringToFront();
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }
}
