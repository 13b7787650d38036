// Stand-in for Luban (top.zibin:Luban), not served here: working replacement with only the members this app calls.
package top.zibin.luban;

import java.io.File;

/** Results of Luban.Builder.launch(), on the main thread. */
public interface OnCompressListener {
    void onStart();

    /** Called once per loaded file with the compressed file (or the original, when kept). */
    void onSuccess(File file);

    void onError(Throwable e);
}
