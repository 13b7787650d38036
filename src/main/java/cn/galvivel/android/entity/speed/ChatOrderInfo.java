/*
 * Holds the current order's id and the time at which it expires.
 */
package cn.galvivel.android.entity.speed;

/**
 * 当前速配订单（callme/order/current）
 */
public class ChatOrderInfo {

    private int id;
    /**
     * server seconds
     */
    private long time_expire;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The value is in seconds while System.currentTimeMillis() returns milliseconds, so one side
     * must be scaled by 1000: 120 seconds equals 120000 ms.
     */
    public long getTime_expire() {
        return time_expire;
    }

    public void setTime_expire(long time_expire) {
        this.time_expire = time_expire;
    }
}
