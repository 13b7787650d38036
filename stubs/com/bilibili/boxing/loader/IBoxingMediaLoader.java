// Stand-in for Boxing (com.bilibili:boxing), not served here: working replacement with only the members this app calls.
package com.bilibili.boxing.loader;

import android.widget.ImageView;

/** Image loading that a picker UI uses for its thumbnails and previews. */
public interface IBoxingMediaLoader {
    void displayThumbnail(ImageView img, String absPath, int width, int height);

    void displayRaw(ImageView img, String absPath, int width, int height, IBoxingCallback callback);
}
