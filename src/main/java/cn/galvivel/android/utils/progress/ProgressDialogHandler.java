package cn.galvivel.android.utils.progress;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.galvivel.android.utils.EXTKt;

import com.lxj.xpopup.core.BasePopupView;

import kotlin.Unit;

/**
 * Shows and hides the loading popup of a request on the main thread: message 1 shows it, message 2
 * dismisses it. When the user closes a cancelable popup, the request is cancelled through
 * ProgressCancelListener.
 */
public class ProgressDialogHandler extends Handler {

    public static final int SHOW_PROGRESS_DIALOG = 1;
    public static final int DISMISS_PROGRESS_DIALOG = 2;

    private final Context context;
    private final ProgressCancelListener cancelListener;
    private final boolean cancelable;
    private BasePopupView popupView;
    /** Set while this handler dismisses the popup itself, so that dismiss is not taken as a cancel. */
    private boolean dismissing;

    public ProgressDialogHandler(Context context, ProgressCancelListener cancelListener, boolean cancelable) {
        super(Looper.getMainLooper());
        this.context = context;
        this.cancelListener = cancelListener;
        this.cancelable = cancelable;
    }

    private void showProgressDialog() {
        // A popup needs a live activity window; other contexts (the application) show nothing.
        if (popupView != null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        popupView = EXTKt.showLoadingPopup(context, cancelable, "加载中", () -> {
            if (!dismissing) {
                popupView = null;
                if (cancelListener != null) {
                    cancelListener.onCancelProgress();
                }
            }
            return Unit.INSTANCE;
        });
    }

    private void dismissProgressDialog() {
        if (popupView != null) {
            dismissing = true;
            popupView.dismiss();
            popupView = null;
            dismissing = false;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_PROGRESS_DIALOG:
                showProgressDialog();
                break;
            case DISMISS_PROGRESS_DIALOG:
                dismissProgressDialog();
                break;
            default:
                break;
        }
    }
}
