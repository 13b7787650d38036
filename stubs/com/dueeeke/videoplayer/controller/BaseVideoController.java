// Stand-in for dkplayer's BaseVideoController (com.github.dueeeke.dkplayer:dkplayer-java 3.2.x), not served
// here: plain stand-in with only the members this app calls. Holds control components and passes the
// player's state changes to them.
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.player.VideoView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class BaseVideoController extends FrameLayout {

    protected ControlWrapper mControlWrapper;
    /** Component to whether it is private (its view lives elsewhere, not inside this controller). */
    protected final LinkedHashMap<IControlComponent, Boolean> mControlComponents = new LinkedHashMap<>();
    private boolean mShowing;
    private boolean mEnableOrientation;

    public BaseVideoController(Context context) {
        this(context, null);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getLayoutId() != 0) LayoutInflater.from(context).inflate(getLayoutId(), this, true);
    }

    /** Layout inflated into the controller; 0 for none. */
    protected int getLayoutId() {
        return 0;
    }

    /** Called by VideoView.setVideoController. */
    public void setMediaPlayer(VideoView<?> videoView) {
        mControlWrapper = new ControlWrapper(videoView, this);
        for (IControlComponent component : mControlComponents.keySet()) component.attach(mControlWrapper);
    }

    public void addControlComponent(IControlComponent... components) {
        for (IControlComponent component : components) addControlComponent(component, false);
    }

    /** A private component is told of state changes, but its view is not added to the controller. */
    public void addControlComponent(IControlComponent component, boolean isPrivate) {
        mControlComponents.put(component, isPrivate);
        if (mControlWrapper != null) component.attach(mControlWrapper);
        View view = component.getView();
        if (!isPrivate && view != null && view.getParent() != this) {
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            addView(view, 0);
        }
    }

    /** Takes the component out; it is attached to null so it no longer drives the player. */
    public void removeControlComponent(IControlComponent component) {
        Boolean isPrivate = mControlComponents.remove(component);
        if (isPrivate == null) return;
        component.attach(null);
        if (!isPrivate && component.getView() != null) removeView(component.getView());
    }

    public void setEnableOrientation(boolean enableOrientation) {
        mEnableOrientation = enableOrientation;
    }

    public boolean isEnableOrientation() {
        return mEnableOrientation;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        setShowing(true);
    }

    public void hide() {
        setShowing(false);
    }

    private void setShowing(boolean showing) {
        if (mShowing == showing) return;
        mShowing = showing;
        for (IControlComponent component : components()) component.onVisibilityChanged(showing);
    }

    /** Called by VideoView on every play state change. */
    public void setPlayState(int playState) {
        for (IControlComponent component : components()) component.onPlayStateChanged(playState);
        onPlayStateChanged(playState);
    }

    /** Called by VideoView when full screen starts or stops. */
    public void setPlayerState(int playerState) {
        for (IControlComponent component : components()) component.onPlayerStateChanged(playerState);
        onPlayerStateChanged(playerState);
    }

    protected void onPlayStateChanged(int playState) {
        if (playState == VideoView.STATE_IDLE) mShowing = false;
    }

    protected void onPlayerStateChanged(int playerState) {
    }

    private ArrayList<IControlComponent> components() {
        return new ArrayList<>(mControlComponents.keySet());
    }
}
