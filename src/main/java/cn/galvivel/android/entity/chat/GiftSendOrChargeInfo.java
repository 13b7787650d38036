package cn.galvivel.android.entity.chat;

/**
 * Result of one gift send, built locally by GiftPopup.
 */
public class GiftSendOrChargeInfo {

    /**
     * total coins: num times giftInfo.amount
     */
    private int amount;
    private int num;
    private GiftInfo giftInfo;
    /**
     * true when the server accepted the send
     */
    private boolean state;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public GiftInfo getGiftInfo() {
        return giftInfo;
    }

    public void setGiftInfo(GiftInfo giftInfo) {
        this.giftInfo = giftInfo;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
