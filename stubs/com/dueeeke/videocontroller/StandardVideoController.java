// Stand-in for dkplayer's StandardVideoController (com.github.dueeeke.dkplayer:dkplayer-ui 3.2.x), not
// served here: plain stand-in with only the members this app calls. A tap shows or hides the controls.
package com.dueeeke.videocontroller;

import android.content.Context;
import android.util.AttributeSet;

import com.dueeeke.videoplayer.controller.BaseVideoController;

public class StandardVideoController extends BaseVideoController {

    public StandardVideoController(Context context) {
        this(context, null);
    }

    public StandardVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandardVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(v -> {
            if (isShowing()) hide(); else show();
        });
    }
}
