// Stand-in for the TTT RTC SDK's TTTVideoFrame (com.wushuangtech, local AAR, not served): plain stand-in
// with only the members this app reads.
package com.wushuangtech.bean;

public class TTTVideoFrame {
    public int textureID;
    public int stride;
    public int height;
}
