/*
 * Models the withdrawal setup: a coin balance, the withdrawable amount as text, the available pay
 * ways and the fixed plans to choose from. Each pay way pairs a type with two flags, enabled and
 * bound. Each plan pairs an amount with its service charge, both stored as strings. All the nested
 * types are plain holders with no checks, and unset lists or objects are null.
 */
package cn.galvivel.android.entity.wallet.withdraw;

import java.util.List;

/**
 * 提现配置（finance/withdraw/plan）
 */
public class WithdrawInfo {

    /**
     * coins
     */
    private int balance;
    /**
     * yuan that can be withdrawn
     */
    private String money;
    /**
     * Pay ways and plans are separate lists, and no field links an entry in one to an entry in the
     * other.
     */
    private List<PaywayBean> payway;
    private List<PlansBean> plans;

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public List<PaywayBean> getPayway() {
        return payway;
    }

    public void setPayway(List<PaywayBean> payway) {
        this.payway = payway;
    }

    public List<PlansBean> getPlans() {
        return plans;
    }

    public void setPlans(List<PlansBean> plans) {
        this.plans = plans;
    }

    public static class PaywayBean {

        private TypeBean type;
        /**
         * enabled and bind are set independently, so a pay way can be enabled but unbound, or
         * bound but disabled.
         */
        private boolean enabled;
        private boolean bind;

        public TypeBean getType() {
            return type;
        }

        public void setType(TypeBean type) {
            this.type = type;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isBind() {
            return bind;
        }

        public void setBind(boolean bind) {
            this.bind = bind;
        }
    }

    /**
     * The type of one pay way. Alongside the numeric value and name it carries a free tag string
     * that nothing here interprets.
     */
    public static class TypeBean {

        /**
         * 1 Alipay, 2 WeChat
         */
        private int value;
        private String name;
        private String tag;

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

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }

    public static class PlansBean {

        /**
         * Both amounts are strings, so any arithmetic on them, such as the amount minus the
         * charge, must parse them first.
         */
        private String money;
        private String service_money;

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getService_money() {
            return service_money;
        }

        public void setService_money(String service_money) {
            this.service_money = service_money;
        }
    }
}
