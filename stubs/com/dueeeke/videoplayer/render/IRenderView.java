// Stand-in for dkplayer's IRenderView (com.github.dueeeke.dkplayer:dkplayer-java 3.2.x), not served here:
// plain stand-in with only the members this app's render view needs.
package com.dueeeke.videoplayer.render;

import android.view.View;

public interface IRenderView {

    /** Size of the decoded video, used to lay out the picture. */
    void setVideoSize(int videoWidth, int videoHeight);

    /** One of VideoView.SCREEN_SCALE_*. */
    void setScaleType(int scaleType);

    View getView();

    void release();
}
