// Stand-in for Matisse (com.zhihu.android:matisse), not served here: working replacement with only the members this app calls.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.util.Set;

/**
 * Options of one pick, ending with forResult. The pick runs in the system picker (images and/or
 * videos of the chosen types, several when more than one may be selected); the limits, the
 * filters and "one media type per pick" are applied to its result by Matisse.obtainPathResult.
 * The system picker has no camera entry, so capture settings are kept but not offered.
 */
public final class SelectionCreator {

    private final Matisse matisse;
    private final SelectionSpec spec = new SelectionSpec();

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        spec.mimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        spec.countable = countable;
        return this;
    }

    public SelectionCreator addFilter(Filter filter) {
        if (filter != null) spec.filters.add(filter);
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        spec.capture = enable;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        spec.captureStrategy = captureStrategy;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        spec.maxSelectable = Math.max(1, maxSelectable);
        spec.maxImageSelectable = 0;
        spec.maxVideoSelectable = 0;
        return this;
    }

    /** Separate limits for images and videos (used when both are positive). */
    public SelectionCreator maxSelectablePerMediaType(int maxImageSelectable, int maxVideoSelectable) {
        spec.maxImageSelectable = maxImageSelectable;
        spec.maxVideoSelectable = maxVideoSelectable;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        spec.orientation = orientation;
        return this;
    }

    public SelectionCreator thumbnailScale(float scale) {
        spec.thumbnailScale = scale;
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        spec.showSingleMediaType = showSingleMediaType;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        spec.imageEngine = imageEngine;
        return this;
    }

    /** Opens the system picker for the activity's onActivityResult with this request code. */
    public void forResult(int requestCode) {
        Activity activity = matisse.getActivity();
        if (activity == null) return;
        spec.appContext = activity.getApplicationContext() != null ? activity.getApplicationContext() : activity;
        SelectionSpec.setCurrent(spec);
        boolean images = false;
        boolean videos = false;
        String[] types = new String[spec.mimeTypes.size()];
        int i = 0;
        for (MimeType type : spec.mimeTypes) {
            images |= type.isImage();
            videos |= type.isVideo();
            types[i++] = type.toString();
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(images && !videos ? "image/*" : videos && !images ? "video/*" : "*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        int most = spec.hasPerTypeLimits()
                ? Math.max(spec.maxImageSelectable, spec.maxVideoSelectable) : spec.maxSelectable;
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, most > 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
