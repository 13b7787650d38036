// Stand-in for Umeng share's UMImage (com.umeng.umsdk:share-core, not served): plain stand-in with only
// the members this app calls. An image given by url.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage extends BaseMediaObject {

    private final String mImageUrl;

    public UMImage(Context context, String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
