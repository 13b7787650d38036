// Stand-in for dkplayer's RenderViewFactory (com.github.dueeeke.dkplayer:dkplayer-java 3.2.x), not served
// here: plain stand-in with only the members this app calls.
package com.dueeeke.videoplayer.render;

import android.content.Context;

public abstract class RenderViewFactory {

    public abstract IRenderView createRenderView(Context context);
}
