/*
 * Integer codes passed to PayProxy.pay to choose the WeChat or Alipay proxy.
 */
package cn.galvivel.android.common.pay;

/********************************************************
 * <p>
 * 描述: 支付方式
 * <p>
 ********************************************************/

public class PayWay {

    public final static int WX_PAY = 1;
    public final static int ALI_PAY = 2;
}
