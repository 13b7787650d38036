// Stand-in for Boxing (com.bilibili:boxing), not served here: working replacement with only the members this app calls.
package com.bilibili.boxing.loader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bilibili.boxing.model.config.BoxingCropOption;

/** The crop step run by BoxingActivity after an image is picked, when the config has a crop option. */
public interface IBoxingCrop {
    /**
     * Starts cropping the picked image (source) for activity's result with requestCode. May throw
     * ActivityNotFoundException when nothing can crop; the uncropped image is then used.
     */
    void onStartCrop(Context context, Activity activity, BoxingCropOption cropConfig, Uri source, int requestCode);

    /** The cropped image (a file: Uri, normally cropConfig's destination), or null when there is none. */
    Uri onCropFinish(Context context, BoxingCropOption cropConfig, int resultCode, Intent data);
}
