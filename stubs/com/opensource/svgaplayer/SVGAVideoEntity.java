// Stand-in for SVGAPlayer's SVGAVideoEntity (com.github.yyued:SVGAPlayer-Android), not served here:
// plain stand-in. Holds the fetched SVGA file's bytes undecoded, since nothing renders SVGA here.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    private final byte[] mBytes;

    public SVGAVideoEntity(byte[] bytes) {
        mBytes = bytes;
    }

    public byte[] getBytes() {
        return mBytes;
    }
}
