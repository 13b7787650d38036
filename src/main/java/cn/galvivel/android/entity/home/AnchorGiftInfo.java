/*
 * One received gift type with the quantity received.
 */
package cn.galvivel.android.entity.home;

/**
 * 收到的礼物（user/gift/list/receive）
 */
public class AnchorGiftInfo {

    /**
     * Only the name and icon of the gift are kept.
     */
    private GiftBean gift;
    /**
     * How many of this gift were received.
     */
    private int qty;

    public GiftBean getGift() {
        return gift;
    }

    public void setGift(GiftBean gift) {
        this.gift = gift;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    /**
     * Display data of the gift: name and icon url.
     */
    public static class GiftBean {

        private String name;
        private String icon;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
