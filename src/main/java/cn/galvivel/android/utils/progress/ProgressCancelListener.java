/*
 * Single callback that ProgressObserver implements to dispose its subscription on cancellation.
 */
package cn.galvivel.android.utils.progress;

public interface ProgressCancelListener {
    void onCancelProgress();
}
