// Stand-in for PhotoView 2.x (com.github.chrisbanes:PhotoView), not served here: working replacement with only the members this app calls.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/** A single tap on the view outside the displayed image (or with no image). */
public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView imageView);
}
