// Stand-in for dkplayer's VideoViewManager (com.github.dueeeke.dkplayer:dkplayer-java 3.2.x), not served
// here: plain stand-in with only the members this app calls. Keeps the global config and players by tag.
package com.dueeeke.videoplayer.player;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class VideoViewManager {

    private static VideoViewConfig sConfig;
    private static VideoViewManager sInstance;

    private final Map<String, WeakReference<VideoView>> mVideoViews = new HashMap<>();

    private VideoViewManager() {
    }

    public static void setConfig(VideoViewConfig config) {
        sConfig = config;
    }

    public static VideoViewConfig getConfig() {
        return sConfig;
    }

    public static synchronized VideoViewManager instance() {
        if (sInstance == null) sInstance = new VideoViewManager();
        return sInstance;
    }

    public void add(VideoView videoView, String tag) {
        mVideoViews.put(tag, new WeakReference<>(videoView));
    }

    public VideoView get(String tag) {
        WeakReference<VideoView> ref = mVideoViews.get(tag);
        return ref == null ? null : ref.get();
    }

    /** Gives back to the player registered under tag; true when it used it. */
    public boolean onBackPress(String tag) {
        VideoView videoView = get(tag);
        return videoView != null && videoView.onBackPressed();
    }
}
