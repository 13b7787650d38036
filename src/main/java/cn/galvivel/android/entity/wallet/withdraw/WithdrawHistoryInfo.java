/*
 * Models a list of withdrawal records. Each record holds the amount paid out as text, a creation
 * time, a status object with a numeric value and its display text, and a failure reason. The
 * record and status classes are Serializable, so a single record can be put into an Intent or
 * Bundle; the outer wrapper class is not.
 */
package cn.galvivel.android.entity.wallet.withdraw;

import java.io.Serializable;
import java.util.List;

/**
 * 提现记录（finance/withdraw/list）
 */
public class WithdrawHistoryInfo {

    private List<RecordsBean> records;

    public List<RecordsBean> getRecords() {
        return records;
    }

    public void setRecords(List<RecordsBean> records) {
        this.records = records;
    }

    /**
     * Serialization works only while every field is a String, a long or the Serializable
     * StatusBean. Adding a field of a non-serializable type makes writing a record fail at run
     * time.
     */
    public static class RecordsBean implements Serializable {

        /**
         * Kept as text, so the amount keeps the format it arrived in and is never rounded here.
         */
        private String money_actual;
        /**
         * seconds
         */
        private long time_created;
        /**
         * 1 pending, 2 paid, 3 failed (tap opens details), 4/5 others
         */
        private StatusBean status;
        /**
         * reason shown for a failed withdrawal
         */
        private String status_text;

        public String getMoney_actual() {
            return money_actual;
        }

        public void setMoney_actual(String money_actual) {
            this.money_actual = money_actual;
        }

        /**
         * The value is in seconds. Multiply it by 1000 before using it as Java milliseconds, e.g.
         * 1700000000 becomes 1700000000000.
         */
        public long getTime_created() {
            return time_created;
        }

        public void setTime_created(long time_created) {
            this.time_created = time_created;
        }

        public StatusBean getStatus() {
            return status;
        }

        public void setStatus(StatusBean status) {
            this.status = status;
        }

        public String getStatus_text() {
            return status_text;
        }

        public void setStatus_text(String status_text) {
            this.status_text = status_text;
        }
    }

    /**
     * A top-level nested class of WithdrawHistoryInfo, not of RecordsBean. It must stay
     * Serializable because RecordsBean holds one.
     */
    public static class StatusBean implements Serializable {

        private int value;
        private String text;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
