// Stand-in for Boxing (com.bilibili:boxing), not served here: working replacement with only the members this app calls.
package com.bilibili.boxing.loader;

/** Outcome of IBoxingMediaLoader.displayRaw. */
public interface IBoxingCallback {
    void onSuccess();

    void onFail(Throwable t);
}
