// Stand-in for Matisse (com.zhihu.android:matisse), not served here: working replacement with only the members this app calls.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Media picking: {@code Matisse.from(activity).choose(types)...forResult(code)} opens the system
 * picker; in onActivityResult, {@link #obtainPathResult(Intent)} gives the chosen files as paths.
 */
public final class Matisse {

    private static final Map<String, String> copies = new HashMap<>();
    private final WeakReference<Activity> activity;

    private Matisse(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    Activity getActivity() {
        return activity.get();
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(this, mimeTypes);
    }

    /**
     * Paths of the files chosen in the picker result, in order. Content is copied into the app's
     * cache dir ("matisse"). Items of another type than the picker allowed, of the other media
     * type than the first item (images and videos are not mixed), beyond the selection limits,
     * or refused by a filter (its message is shown as a toast) are left out.
     */
    public static List<String> obtainPathResult(Intent data) {
        List<String> paths = new ArrayList<>();
        // Unlike Matisse, whose obtainPathResult only reads the path list its own gallery put into
        // the result intent, this stub works the paths out itself from the picker's Uris, and a
        // null intent gives an empty list here where Matisse throws.
        if (data == null) return paths;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
            }
        }
        if (uris.isEmpty() && data.getData() != null) uris.add(data.getData());
        SelectionSpec spec = SelectionSpec.current();
        Context context = spec.appContext;
        Boolean imageMode = null;
        int images = 0;
        int videos = 0;
        for (Uri uri : uris) {
            String name = displayName(context, uri);
            String mime = mimeType(context, uri, name);
            MimeType type = null;
            for (MimeType t : spec.mimeTypes) {
                if (t.matches(mime, name)) {
                    type = t;
                    break;
                }
            }
            if (type == null) continue;
            boolean image = type.isImage();
            if (imageMode == null) imageMode = image;
            else if (imageMode != image) continue;
            if (spec.hasPerTypeLimits()) {
                if (image ? images >= spec.maxImageSelectable : videos >= spec.maxVideoSelectable) continue;
            } else if (paths.size() >= spec.maxSelectable) {
                continue;
            }
            Item item = new Item(uri, mime != null ? mime : type.toString(), size(context, uri),
                    image ? 0 : duration(context, uri));
            IncapableCause cause = null;
            // Filters run here, when the result is read, and not while the user picks in the
            // gallery as in Matisse, so a refused item is dropped from the result rather than
            // blocked in the picker.
            for (Filter filter : spec.filters) {
                cause = filter.filter(context, item);
                if (cause != null) break;
            }
            if (cause != null) {
                if (context != null && cause.message != null && Looper.myLooper() == Looper.getMainLooper()) {
                    Toast.makeText(context, cause.message, Toast.LENGTH_SHORT).show();
                }
                continue;
            }
            String path = localPath(context, uri, name, type);
            if (path == null) continue;
            paths.add(path);
            if (image) images++;
            else videos++;
        }
        return paths;
    }

    private static Cursor query(Context context, Uri uri, String column) {
        if (context == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return null;
        try {
            return context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String displayName(Context context, Uri uri) {
        try (Cursor c = query(context, uri, OpenableColumns.DISPLAY_NAME)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) return c.getString(0);
        } catch (RuntimeException ignored) {
            // falls back to the Uri
        }
        return uri.getLastPathSegment();
    }

    private static String mimeType(Context context, Uri uri, String name) {
        if (context != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String type = context.getContentResolver().getType(uri);
            if (type != null) return type;
        }
        if (name != null && name.lastIndexOf('.') >= 0) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    name.substring(name.lastIndexOf('.') + 1).toLowerCase(java.util.Locale.US));
        }
        return null;
    }

    private static long size(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath()).length();
        }
        try (Cursor c = query(context, uri, OpenableColumns.SIZE)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) return c.getLong(0);
        } catch (RuntimeException ignored) {
            // unknown
        }
        return -1;
    }

    private static long duration(Context context, Uri uri) {
        try (Cursor c = query(context, uri, "duration")) {
            if (c != null && c.moveToFirst() && !c.isNull(0) && c.getLong(0) > 0) return c.getLong(0);
        } catch (RuntimeException ignored) {
            // asks the file itself below
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) retriever.setDataSource(uri.getPath());
            else if (context != null) retriever.setDataSource(context, uri);
            else return 0;
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
        }
    }

    private static synchronized String localPath(Context context, Uri uri, String name, MimeType type) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath() != null && new File(uri.getPath()).isFile() ? uri.getPath() : null;
        }
        String cached = copies.get(uri.toString());
        if (cached != null && new File(cached).isFile()) return cached;
        if (context == null) return null;
        // Content Uris are copied into this cache folder so that a file path can be returned,
        // whereas Matisse returns the paths of the media files themselves; a Uri already copied
        // reuses its copy while that file still exists.
        File dir = new File(context.getCacheDir(), "matisse");
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        String fileName = name != null && name.indexOf('.') > 0 ? name.replaceAll("[^A-Za-z0-9._-]", "_")
                : "media." + MimeTypeMap.getSingleton().getExtensionFromMimeType(type.toString());
        File out = new File(dir, System.currentTimeMillis() + "_" + copies.size() + "_" + fileName);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) return null;
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
        } catch (Exception e) {
            out.delete();
            return null;
        }
        copies.put(uri.toString(), out.getAbsolutePath());
        return out.getAbsolutePath();
    }
}
