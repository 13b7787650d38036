/*
 * Wraps a list of coin records, each with a type label, a creation time, a signed change string
 * and a cause text.
 */
package cn.galvivel.android.entity.wallet.recharge;

import java.util.List;

/**
 * 金币明细（finance/recharge/list）
 */
public class RechargeHistoryInfo {

    /**
     * Null if never set, rather than an empty list, so loops over it need a check.
     */
    private List<RecordsBean> records;

    public List<RecordsBean> getRecords() {
        return records;
    }

    public void setRecords(List<RecordsBean> records) {
        this.records = records;
    }

    public static class RecordsBean {

        private TypeBean type;
        /**
         * seconds
         */
        private long time_created;
        /**
         * e.g. "+100"
         */
        private String balance_change;
        private String cause;

        public TypeBean getType() {
            return type;
        }

        public void setType(TypeBean type) {
            this.type = type;
        }

        /**
         * The value is in seconds, so multiply by 1000 for millisecond APIs: 1,700 seconds become
         * 1,700,000 ms.
         */
        public long getTime_created() {
            return time_created;
        }

        public void setTime_created(long time_created) {
            this.time_created = time_created;
        }

        public String getBalance_change() {
            return balance_change;
        }

        /**
         * Kept as text with its sign, so "+100" is not a number until parsed; Integer.parseInt
         * accepts the leading plus.
         */
        public void setBalance_change(String balance_change) {
            this.balance_change = balance_change;
        }

        public String getCause() {
            return cause;
        }

        public void setCause(String cause) {
            this.cause = cause;
        }
    }

    public static class TypeBean {

        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
