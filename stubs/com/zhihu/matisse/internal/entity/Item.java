// Stand-in for Matisse (com.zhihu.android:matisse), not served here: working replacement with only the members this app calls.
package com.zhihu.matisse.internal.entity;

import android.net.Uri;

/** A picked media item as filters see it. */
public class Item {

    public final Uri uri;
    public final String mimeType;
    /** Size in bytes, or -1 when unknown. */
    public final long size;
    /** Video length in milliseconds; 0 for images or when unknown. */
    public final long duration;

    public Item(Uri uri, String mimeType, long size, long duration) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.size = size;
        this.duration = duration;
    }
}
