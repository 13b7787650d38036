/*
 * Starts a WeChat Pay top-up. After the base pay stores the activity and listener, the server
 * creates an order whose transaction data is copied field by field into a PayReq and sent through
 * the application's WeChat API object. Network errors and server refusals go to onFailure. Nothing
 * in this class calls checkPay or onSuccess, so success is not reported from here.
 */
package cn.galvivel.android.common.pay;

import android.app.Activity;

import cn.galvivel.android.BaseApplication;
import cn.galvivel.android.base.BaseResponse;
import cn.galvivel.android.entity.wallet.recharge.OrderInfo;
import cn.galvivel.android.entity.wallet.recharge.WxPayTransateData;
import cn.galvivel.android.model.api.Api;
import cn.galvivel.android.utils.ExceptionHandle;
import cn.galvivel.android.utils.progress.ObserverResponseListener;

import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.HashMap;

/********************************************************
 * <p>
 * 描述:微信支付代理类
 * <p>
 ********************************************************/
public class WxPayProxy extends PayProxy {

    private static WxPayProxy mWxPayProxy;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public synchronized static WxPayProxy getInstance() {
        if (mWxPayProxy == null) {
            mWxPayProxy = new WxPayProxy();
        }
        return mWxPayProxy;
    }

    @Override
    protected void pay(HashMap<String, Object> rechargeRequest, final Activity activity, PayResultListener payResultListener) {
        super.pay(rechargeRequest, activity, payResultListener);

        Api.getBaseModel().subscribe(activity, Api.getApiService().rechargeRequestForWx(rechargeRequest), new ObserverResponseListener<BaseResponse<OrderInfo<WxPayTransateData>>>() {
            @Override
            public void onError(ExceptionHandle.ResponeThrowable e) {
                // The error wrapper's message becomes the failure text, with isCheckFinish false
                // since no polling has begun.
                onFailure(e.message, false);
            }

            @Override
            public void onNext(BaseResponse<OrderInfo<WxPayTransateData>> baseResponse) {
                if (baseResponse.isOk()) {
                    // The server's prepay fields map one-to-one onto PayReq fields, and sendReq
                    // only hands the request over to the WeChat app.
                    WxPayTransateData wxPayTransateData = baseResponse.data.getTransaction_data();
                    PayReq request = new PayReq();
                    request.appId = wxPayTransateData.getAppid();
                    request.partnerId = wxPayTransateData.getPartnerid();
                    request.prepayId = wxPayTransateData.getPrepayid();
                    request.packageValue = wxPayTransateData.getPackageX();
                    request.nonceStr = wxPayTransateData.getNoncestr();
                    request.timeStamp = wxPayTransateData.getTimestamp();
                    request.sign = wxPayTransateData.getSign();
                    BaseApplication.getInstance().mWxApi.sendReq(request);
                } else {
                    onFailure(baseResponse.message, false);
                }
            }
        });

    }


}
