/*
 * Pairs a transaction id with payment data whose type T is chosen by the caller.
 */
package cn.galvivel.android.entity.wallet.recharge;

/**
 * 充值下单/校验（finance/recharge/request, finance/recharge/check）。transaction_data is the
 * Alipay order string, or WxPayTransateData for WeChat.
 */
public class OrderInfo<T> {

    private String transaction_id;
    private T transaction_data;

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    /**
     * Because of erasure, T is only checked where the result is used: a wrong T throws
     * ClassCastException at the caller's assignment, not here.
     */
    public T getTransaction_data() {
        return transaction_data;
    }

    public void setTransaction_data(T transaction_data) {
        this.transaction_data = transaction_data;
    }
}
