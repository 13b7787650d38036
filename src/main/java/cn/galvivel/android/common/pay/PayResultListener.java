/*
 * Callbacks for a payment outcome, where isCheckFinish is true only when server polling has run
 * out of retries.
 */
package cn.galvivel.android.common.pay;

/********************************************************
 * <p>
 * 描述:支付结果处理接口
 * <p>
 ********************************************************/

public interface PayResultListener {

    void onSuccess(String message);

    void onFailure(String message, boolean isCheckFinish);
}
