// Stand-in for Boxing (com.bilibili:boxing), not served here: working replacement with only the members this app calls.
package com.bilibili.boxing.model.entity;

/** A picked media file. */
public class BaseMedia {

    private final String path;

    public BaseMedia(String path) {
        this.path = path;
    }

    /** Absolute path of the file on this device. */
    public String getPath() {
        return path;
    }
}
