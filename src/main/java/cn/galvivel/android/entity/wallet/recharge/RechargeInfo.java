/*
 * Lists coin plans, each pairing a coin amount with a price string, and the pay methods, each with
 * an enabled flag and a nested type. A pay method's number, name and tag are read through
 * getType(), as in getPayway().get(0).getType().getTag().
 */
package cn.galvivel.android.entity.wallet.recharge;

import java.util.List;

/**
 * 金币充值配置（finance/recharge/plan）
 */
public class RechargeInfo {

    /**
     * Both lists are null until set, and nothing here filters payway by enabled.
     */
    private List<PlanBean> plan;
    private List<PaywayBean> payway;

    public List<PlanBean> getPlan() {
        return plan;
    }

    public void setPlan(List<PlanBean> plan) {
        this.plan = plan;
    }

    public List<PaywayBean> getPayway() {
        return payway;
    }

    public void setPayway(List<PaywayBean> payway) {
        this.payway = payway;
    }

    public static class PlanBean {

        /**
         * coins
         */
        private int amount;
        /**
         * yuan
         */
        private String money;

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        /**
         * The price is a string, not a number, so sums or comparisons need parsing first.
         */
        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }
    }

    public static class PaywayBean {

        private TypeBean type;
        /**
         * A disabled method stays in the list; only this flag tells it apart.
         */
        private boolean enabled;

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
    }

    /**
     * Same shape as VipInfo.TypeBean but a different class, so a value of one type cannot be
     * passed where the other is expected.
     */
    public static class TypeBean {

        /**
         * 1 Alipay, 2 WeChat
         */
        private int value;
        private String name;
        /**
         * sent back as "payway"
         */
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
}
