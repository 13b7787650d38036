/*
 * Models the withdrawal account list: the bound payment ways, each with a display name, an
 * account, an enabled flag and a nested pay-way type, plus a limit object counting changes. All
 * the types are plain holders with no checks. Unset lists and objects are null, unset ints are 0
 * and unset booleans are false.
 */
package cn.galvivel.android.entity.wallet.withdraw;

import java.util.List;

/**
 * 提现账户（finance/payway/list）
 */
public class BindAccountInfo {

    private List<PaywayBeanX> payway;
    private LimitBean limit;

    public List<PaywayBeanX> getPayway() {
        return payway;
    }

    public void setPayway(List<PaywayBeanX> payway) {
        this.payway = payway;
    }

    public LimitBean getLimit() {
        return limit;
    }

    public void setLimit(LimitBean limit) {
        this.limit = limit;
    }

    public static class PaywayBeanX {

        private String name;
        private String account;
        /**
         * Defaults to false when the value is absent, so such an account counts as disabled.
         */
        private boolean enable;
        /**
         * The nested type of this account. Its name field is separate from the outer account's own
         * name.
         */
        private PaywayBean payway;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public PaywayBean getPayway() {
            return payway;
        }

        public void setPayway(PaywayBean payway) {
            this.payway = payway;
        }

        /**
         * A nested type inside PaywayBeanX, and a different class from WithdrawInfo's TypeBean
         * even though both carry a value and a name.
         */
        public static class PaywayBean {

            /**
             * 1 Alipay, 2 WeChat
             */
            private int value;
            private String name;

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }

    /**
     * Nothing keeps current at or below total; the two ints are set independently. A remaining
     * count would be total minus current, e.g. 3 - 2 = 1.
     */
    public static class LimitBean {

        /**
         * changes used
         */
        private int current;
        private int total;

        public int getCurrent() {
            return current;
        }

        public void setCurrent(int current) {
            this.current = current;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }
}
