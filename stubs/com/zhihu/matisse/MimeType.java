// Stand-in for Matisse (com.zhihu.android:matisse), not served here: working replacement with only the members this app calls.
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/** The media types a picker can offer. */
public enum MimeType {
    JPEG("image/jpeg", "jpg", "jpeg"),
    PNG("image/png", "png"),
    GIF("image/gif", "gif"),
    BMP("image/bmp", "bmp"),
    WEBP("image/webp", "webp"),
    MPEG("video/mpeg", "mpeg", "mpg"),
    MP4("video/mp4", "mp4", "m4v"),
    QUICKTIME("video/quicktime", "mov"),
    THREEGPP("video/3gpp", "3gp", "3gpp"),
    THREEGPP2("video/3gpp2", "3g2", "3gpp2"),
    MKV("video/x-matroska", "mkv"),
    WEBM("video/webm", "webm"),
    TS("video/mp2ts", "ts"),
    AVI("video/avi", "avi");

    private final String mimeTypeName;
    private final String[] extensions;

    MimeType(String mimeTypeName, String... extensions) {
        this.mimeTypeName = mimeTypeName;
        this.extensions = extensions;
    }

    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, BMP, WEBP);
    }

    public static Set<MimeType> ofVideo() {
        return EnumSet.of(MPEG, MP4, QUICKTIME, THREEGPP, THREEGPP2, MKV, WEBM, TS, AVI);
    }

    /**
     * An instance check on this constant's own MIME name, unlike Matisse's public static
     * isImage(String), which tests a MIME string passed in.
     */
    boolean isImage() {
        return mimeTypeName.startsWith("image/");
    }

    boolean isVideo() {
        return mimeTypeName.startsWith("video/");
    }

    /** Whether a MIME type or a file name belongs to this type. */
    public boolean matches(String mimeType, String fileName) {
        if (mimeType != null && mimeTypeName.equalsIgnoreCase(mimeType)) return true;
        if (fileName != null) {
            String lower = fileName.toLowerCase(Locale.US);
            for (String ext : extensions) if (lower.endsWith("." + ext)) return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return mimeTypeName;
    }
}
