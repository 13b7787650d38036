// Stand-in for SVGAPlayer's SVGAVideoEntity (com.github.yyued:SVGAPlayer-Android), not served here:
// plain stand-in (no animation). Holds a still of the file: the first PNG of an SVGA 1.x file (a zip of
// movie.spec and its images), which SVGAParser decodes.
package com.opensource.svgaplayer;

import android.graphics.Bitmap;

public class SVGAVideoEntity {

    private final Bitmap mStill;

    public SVGAVideoEntity(Bitmap still) {
        mStill = still;
    }

    public Bitmap getStill() {
        return mStill;
    }
}
