// Stand-in for Boxing (com.bilibili:boxing), not served here: working replacement with only the members this app calls.
package com.bilibili.boxing.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/** Files of the picker. */
public class BoxingFileHelper {

    private BoxingFileHelper() {
    }

    /**
     * The picker's cache directory ("boxing" under the external cache dir when external storage
     * is mounted, else under the internal cache dir), created if needed; null when unavailable.
     */
    public static String getCacheDir(Context context) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = context.getExternalCacheDir();
        }
        if (base == null) base = context.getCacheDir();
        if (base == null) return null;
        File dir = new File(base, "boxing");
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        return dir.getAbsolutePath();
    }
}
