/*
 * Runs an Alipay top-up. pay first stores the activity and listener in the shared base state, then
 * asks the server to create an order. The order's transaction data goes to the Alipay SDK on a
 * background thread, and back on the main thread the code either starts server polling through
 * checkPay or reports failure. The single instance is created lazily and tagged with
 * PayWay.ALI_PAY.
 */
package cn.galvivel.android.common.pay;

import android.app.Activity;
import android.os.AsyncTask;

import cn.galvivel.android.base.BaseResponse;
import cn.galvivel.android.entity.wallet.recharge.OrderInfo;
import cn.galvivel.android.model.api.Api;
import cn.galvivel.android.utils.ExceptionHandle;
import cn.galvivel.android.utils.progress.ObserverResponseListener;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.ThreadUtils;

import java.util.HashMap;

/********************************************************
 * <p>
 * 描述:支付宝支付代理类
 * <p>
 ********************************************************/
public class AlipayProxy extends PayProxy {

    private static AlipayProxy mAlipayProxy;

    /**
     * Lazily builds the one shared instance, so each later pay call on it overwrites the activity
     * and listener kept by PayProxy.
     */
    public static AlipayProxy getInstance() {
        if (mAlipayProxy == null) {
            mAlipayProxy = new AlipayProxy();
            mAlipayProxy.payWay = PayWay.ALI_PAY;
        }
        return mAlipayProxy;
    }

    @Override
    protected void pay(HashMap<String, Object> rechargeRequest, final Activity activity, PayResultListener payResultListener) {
        super.pay(rechargeRequest, activity, payResultListener);

        Api.getBaseModel().subscribe(activity, Api.getApiService().rechargeRequestForAlipay(rechargeRequest), new ObserverResponseListener<BaseResponse<OrderInfo<String>>>() {
            @Override
            public void onError(ExceptionHandle.ResponeThrowable e) {

            }

            @Override
            public void onNext(BaseResponse<OrderInfo<String>> baseResponse) {
                if (baseResponse.isOk()) {

                    final OrderInfo<String> orderInfo = baseResponse.data;
                    // PayTask.pay blocks until the Alipay flow ends, so it runs in doInBackground
                    // on the single-thread pool, while onPostExecute returns to the main thread to
                    // report.
                    new AsyncTask<Object, Object, PayResult>() {

                        @Override
                        protected PayResult doInBackground(Object... arg0) {
                            // 创建PayTask对象
                            PayTask alipay = new PayTask(activity);
                            // 调用pay方法获取支付结果
                            String payResultString = alipay.pay(orderInfo.getTransaction_data(), true);
                            // 创建PayResult对象
                            return new PayResult(payResultString);
                        }

                        @Override
                        protected void onPostExecute(PayResult payResult) {

                            // Only status 9000 is treated as paid. Polling then starts with a null
                            // task so the retry count begins at zero; any other status reports the
                            // memo with isCheckFinish false.
                            if ("9000".equals(payResult.getResultStatus())) {
                                // 支付成功
                                checkPay(orderInfo.getTransaction_id(), null);
                            } else {
                                onFailure(payResult.getMemo(), false);
                            }

                        }

                    }.executeOnExecutor(ThreadUtils.getSinglePool());
                } else {
                    // A server refusal to create the order is reported with its message before any
                    // SDK call is made.
                    onFailure(baseResponse.message, false);
                }
            }
        });

    }


}
