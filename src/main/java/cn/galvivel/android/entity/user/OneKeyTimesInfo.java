/*
 * Holds a times count, a can_buy flag and an amount, all primitives, so each reads as 0 or false
 * when never set.
 */
package cn.galvivel.android.entity.user;

public class OneKeyTimesInfo {
    private int times;
    private boolean can_buy;
    private int amount;

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public boolean isCan_buy() {
        return can_buy;
    }

    public void setCan_buy(boolean can_buy) {
        this.can_buy = can_buy;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
