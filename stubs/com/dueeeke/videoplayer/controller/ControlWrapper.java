// Stand-in for dkplayer's ControlWrapper (com.github.dueeeke.dkplayer:dkplayer-java 3.2.x), not served
// here: plain stand-in; what a control component may ask of its player and controller.
package com.dueeeke.videoplayer.controller;

import com.dueeeke.videoplayer.player.VideoView;

public class ControlWrapper {

    private final VideoView<?> mPlayer;
    private final BaseVideoController mController;

    public ControlWrapper(VideoView<?> player, BaseVideoController controller) {
        mPlayer = player;
        mController = controller;
    }

    public void start() {
        mPlayer.start();
    }

    /** Pauses while playing, otherwise resumes (or starts when idle). */
    public void togglePlay() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else if (mPlayer.getCurrentPlayState() == VideoView.STATE_PAUSED) {
            mPlayer.resume();
        } else {
            mPlayer.start();
        }
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public boolean isFullScreen() {
        return mPlayer.isFullScreen();
    }

    public void stopFullScreen() {
        mPlayer.stopFullScreen();
    }

    public boolean isShowing() {
        return mController.isShowing();
    }

    public void show() {
        mController.show();
    }

    public void hide() {
        mController.hide();
    }
}
