// Stand-in for Boxing (com.bilibili:boxing), not served here: working replacement with only the members this app calls.
package com.bilibili.boxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing_impl.ui.BoxingActivity;

import java.util.ArrayList;

/**
 * Starts the picker: {@code Boxing.of(config).withIntent(context, BoxingActivity.class)
 * .start(activity, requestCode)}; in onActivityResult, {@link #getResult(Intent)} gives the picked files.
 */
public class Boxing {

    /** Intent extra carrying the BoxingConfig to the picker activity. */
    public static final String EXTRA_CONFIG = "com.bilibili.boxing.Boxing.config";
    /** Result extra: ArrayList of picked file paths. */
    public static final String EXTRA_RESULT = "com.bilibili.boxing.Boxing.result";

    private final BoxingConfig config;
    private Intent intent;

    private Boxing(BoxingConfig config) {
        this.config = config;
    }

    public static Boxing of(BoxingConfig config) {
        return new Boxing(config);
    }

    /** The picker activity to start (BoxingActivity or a subclass). */
    public Boxing withIntent(Context context, Class<?> cls) {
        intent = new Intent(context, cls);
        intent.putExtra(EXTRA_CONFIG, config);
        return this;
    }

    public void start(Activity activity, int requestCode) {
        if (intent == null) withIntent(activity, BoxingActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The picked files of a picker result, or null when the result holds none. */
    public static ArrayList<BaseMedia> getResult(Intent data) {
        if (data == null) return null;
        ArrayList<String> paths = data.getStringArrayListExtra(EXTRA_RESULT);
        if (paths == null) return null;
        ArrayList<BaseMedia> result = new ArrayList<>();
        for (String path : paths) result.add(new BaseMedia(path));
        return result;
    }
}
