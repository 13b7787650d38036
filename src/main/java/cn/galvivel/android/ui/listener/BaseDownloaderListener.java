/*
 * Gives every FileDownloader callback an empty body, so a subclass overrides only what it uses.
 * UpdateAppPopup's anonymous listener overrides progress, completed and error; the other callbacks
 * then do nothing.
 */
package cn.galvivel.android.ui.listener;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;

/**
 * FileDownloader listener whose callbacks do nothing, so a download overrides only what it needs
 * (e.g. completed).
 */
public class BaseDownloaderListener extends FileDownloadListener {

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void completed(BaseDownloadTask task) {
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    /**
     * Errors are dropped silently unless a subclass overrides this method.
     */
    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
    }

    @Override
    protected void warn(BaseDownloadTask task) {
    }
}
