// Stand-in for PhotoView 2.x (com.github.chrisbanes:PhotoView), not served here: working replacement with only the members this app calls.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/** A single tap on the displayed image. */
public interface OnPhotoTapListener {
    /** x and y are the tap's position within the image, each from 0 to 1. */
    void onPhotoTap(ImageView view, float x, float y);
}
