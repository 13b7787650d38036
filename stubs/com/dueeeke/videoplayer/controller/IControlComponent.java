// Stand-in for dkplayer's IControlComponent (com.github.dueeeke.dkplayer:dkplayer-java 3.2.x), not served
// here: plain stand-in with only the members this app's components need.
package com.dueeeke.videoplayer.controller;

import android.view.View;

public interface IControlComponent {

    /** Called with the player's wrapper when added, and with null when removed. */
    void attach(ControlWrapper controlWrapper);

    View getView();

    /** The controller was shown (true) or hidden (false). */
    void onVisibilityChanged(boolean isVisible);

    /** One of VideoView.STATE_*. */
    void onPlayStateChanged(int playState);

    /** VideoView.PLAYER_NORMAL or PLAYER_FULL_SCREEN. */
    void onPlayerStateChanged(int playerState);
}
