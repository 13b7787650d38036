/*
 * Bridges an RxJava request stream to an ObserverResponseListener and can show a progress dialog
 * from subscription until completion or error. Each BaseResponse value is checked for status codes
 * that trigger a logout, a recharge prompt or a server-clock offset update before it reaches the
 * listener. Errors are wrapped into ResponeThrowable for the listener and may raise a centered
 * toast. The dialog handler receives this object as its ProgressCancelListener, whose callback
 * disposes the Disposable stored at subscription.
 */
package cn.galvivel.android.utils.progress;

import android.content.Context;

import cn.galvivel.android.base.BaseResponse;
import cn.galvivel.android.model.user.UserDao;
import cn.galvivel.android.ui.activity.login.OneKeyLoginActivity;
import cn.galvivel.android.utils.EXTKt;
import cn.galvivel.android.utils.ExceptionHandle;

import com.blankj.utilcode.util.ActivityUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

public class ProgressObserver<T> implements Observer<T>, ProgressCancelListener {

    private ObserverResponseListener listener;
    private ProgressDialogHandler mProgressDialogHandler;
    private Disposable d;
    private Context context;

    /**
     * When isShowDialog is false no handler is created, so every show and dismiss call below does
     * nothing.
     */
    public ProgressObserver(Context context, ObserverResponseListener listener, boolean isShowDialog, boolean outCancel) {
        this.listener = listener;
        this.context = context;
        if (isShowDialog) {
            mProgressDialogHandler = new ProgressDialogHandler(context, this, outCancel);
        }
    }

    private void showProgressDialog() {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(1).sendToTarget();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(2).sendToTarget();
            // Clearing the handler makes dismissal one-shot: any later show or dismiss call
            // becomes a no-op.
            mProgressDialogHandler = null;
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Kept so onCancelProgress can dispose the subscription.
        this.d = d;
        showProgressDialog();
    }

    @Override
    public void onNext(T t) {
        // Values that are not BaseResponse skip the code checks and go straight to the listener.
        if (t instanceof BaseResponse) {
            BaseResponse baseResponse = (BaseResponse) t;
            switch (baseResponse.getCode()) {
                case 401:
                    // Logout is skipped when the top activity is already OneKeyLoginActivity.
                    if (!(ActivityUtils.getTopActivity() instanceof OneKeyLoginActivity)) {
                        UserDao.INSTANCE.logout(context,false);
                    }
                    break;
                // Both codes lead to the same coin recharge prompt.
                case 90001:
                case 10164:
                    EXTKt.showRechargeCoin(context);
                    break;
                case 10130:
                    EXTKt.showVipRechargePopup(context, baseResponse.message, 0);
                    break;
                default:
                    // Offset between local and server clock in seconds: a local time of 1000 minus
                    // a server time of 990 stores 10. Only codes without a special case update it.
                    int now = (int) Math.floor(System.currentTimeMillis() / 1000L);
                    UserDao.INSTANCE.setServiceTimeDec(now - baseResponse.getTime());
                    break;
            }
        }
        // Reached for every value, including the special codes above, so the listener still sees
        // them.
        listener.onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        dismissProgressDialog();
        // Other throwables are wrapped with code 1000, so the listener always gets a
        // ResponeThrowable.
        if (e instanceof ExceptionHandle.ResponeThrowable) {
            listener.onError((ExceptionHandle.ResponeThrowable) e);
        } else {
            listener.onError(new ExceptionHandle.ResponeThrowable(e, 1000));
        }
        // The toast depends on the exception type, and other errors show none. HttpException
        // shares the timeout message.
        if (e instanceof UnknownHostException) {
            EXTKt.showCenterToast("网络异常ε=(´ο｀*)))");
        } else if (e instanceof SocketTimeoutException || e instanceof HttpException) {
            EXTKt.showCenterToast("请求超时o(╥﹏╥)o");
        } else if (e instanceof ConnectException) {
            EXTKt.showCenterToast("连接失败"+ e.getMessage());
        }
    }

    @Override
    public void onComplete() {
        dismissProgressDialog();
    }

    @Override
    public void onCancelProgress() {
        // The isDisposed check keeps the subscription from being disposed twice.
        if (!d.isDisposed()) {
            d.dispose();
        }
    }
}
