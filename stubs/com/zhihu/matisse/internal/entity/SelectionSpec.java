// Stand-in for Matisse (com.zhihu.android:matisse), not served here: working replacement with only the members this app calls.
package com.zhihu.matisse.internal.entity;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The options of the latest picker started (read back when its result arrives). */
public final class SelectionSpec {

    private static SelectionSpec current = new SelectionSpec();

    public Context appContext;
    public Set<MimeType> mimeTypes = MimeType.ofAll();
    public boolean countable;
    public final List<Filter> filters = new ArrayList<>();
    public boolean capture;
    public CaptureStrategy captureStrategy;
    public int maxSelectable = 1;
    public int maxImageSelectable;
    public int maxVideoSelectable;
    public int orientation;
    public float thumbnailScale = 0.5f;
    public boolean showSingleMediaType;
    public ImageEngine imageEngine;

    public static synchronized SelectionSpec current() {
        return current;
    }

    public static synchronized void setCurrent(SelectionSpec spec) {
        current = spec;
    }

    /** Per-type limits are in force when both are set. */
    public boolean hasPerTypeLimits() {
        return maxImageSelectable > 0 && maxVideoSelectable > 0;
    }
}
