// Stand-in for Matisse (com.zhihu.android:matisse), not served here: working replacement with only the members this app calls.
package com.zhihu.matisse.internal.entity;

/** Where camera captures go: public or private storage, the FileProvider authority, a sub-directory. */
public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority) {
        this(isPublic, authority, null);
    }

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
