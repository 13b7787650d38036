/*
 * Shared base for the payment proxies. pay records the activity and listener that later callbacks
 * use, a subclass starts the provider payment, and checkPay then asks the server whether the
 * transaction was credited. A failed or erroring check schedules a fresh CheckPayTask on one
 * static Timer after queryInterval milliseconds, carrying the retry count forward. Once
 * maxQueryTime is reached, the listener gets a final failure. The static pay picks the subclass
 * singleton by PayWay constant.
 */
package cn.galvivel.android.common.pay;

import android.app.Activity;

import cn.galvivel.android.base.BaseResponse;
import cn.galvivel.android.entity.wallet.recharge.OrderInfo;
import cn.galvivel.android.model.api.Api;
import cn.galvivel.android.utils.ExceptionHandle;
import cn.galvivel.android.utils.progress.ObserverResponseListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/********************************************************
 * <p>
 * 描述:支付代理处理类
 * <p>
 ********************************************************/
public abstract class PayProxy {

    private Activity mActivity;
    private PayResultListener mPayResultListener;

    /**
     * Failures one to nine each schedule another check and the tenth gives up with isCheckFinish
     * true, so there are at most ten checks, about one second apart.
     */
    private int maxQueryTime = 10;
    private int queryInterval = 1000;
    private static Timer mTimer;
    int payWay;

    /**
     * Needs pay to have run first, since the subscription uses mActivity. checkPayTask is null for
     * the first check and is the previous task on each retry.
     */
    protected void checkPay(final String transaction_id, final CheckPayTask checkPayTask) {
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().checkCharge(transaction_id), new ObserverResponseListener<BaseResponse<OrderInfo<Object>>>() {
            // A check that did not reach the server counts as not paid yet, so polling goes on.
            @Override
            public void onError(ExceptionHandle.ResponeThrowable e) {
                onCheckFailure(transaction_id, checkPayTask);
            }

            @Override
            public void onNext(BaseResponse<OrderInfo<Object>> baseResponse) {
                if (baseResponse.isOk()) {
                    onSuccess("充值成功");
                } else {
                    onCheckFailure(transaction_id, checkPayTask);
                }
            }
        });
    }

    void pay(HashMap<String, Object> rechargeRequest, final Activity activity, final PayResultListener payResultListener) {
        this.mActivity = activity;
        this.mPayResultListener = payResultListener;
    }

    void onSuccess(String message) {
        if (mPayResultListener != null) {
            mPayResultListener.onSuccess(message);
        }
    }

    void onFailure(String message, boolean isCheckFinish) {
        if (mPayResultListener != null) {
            mPayResultListener.onFailure(message, isCheckFinish);
        }
    }

    /**
     * A TimerTask can be scheduled only once, so each retry builds a new task and copies the
     * count. For example, the first failure goes from 0 to 1 and is scheduled, while a task
     * arriving with count 9 reaches 10 and ends polling.
     */
    private void onCheckFailure(final String transaction_id, CheckPayTask checkPayTask) {
        CheckPayTask newCheckPayTask = new CheckPayTask(transaction_id);
        if (checkPayTask != null) {
            newCheckPayTask.count = checkPayTask.count;
        }

        if (newCheckPayTask.getAndIncrementCount() < maxQueryTime) {
            if (mTimer == null) {
                mTimer = new Timer();
            }
            mTimer.schedule(newCheckPayTask, queryInterval);
        } else {
            onFailure("查询充值结果失败，请稍后再试！", true);
        }
    }

    private class CheckPayTask extends TimerTask {
        private String transaction_id;
        private int count = 0;

        public CheckPayTask(String transaction_id) {
            this.transaction_id = transaction_id;
        }

        /**
         * Increments before returning, so the first call yields 1.
         */
        public int getAndIncrementCount() {
            return ++count;
        }

        @Override
        public void run() {
            checkPay(transaction_id, this);
        }
    }

    /**
     * A value other than the two PayWay constants falls through the switch, nothing is called, and
     * the listener never hears back.
     */
    public static void pay(int payWay, HashMap<String, Object> rechargeRequest, final Activity activity, final PayResultListener payResultListener) {
        switch (payWay) {
            case PayWay.WX_PAY:
                WxPayProxy.getInstance().pay(rechargeRequest, activity, payResultListener);
                break;
            case PayWay.ALI_PAY:
                AlipayProxy.getInstance().pay(rechargeRequest, activity, payResultListener);
                break;
        }
    }
}
