/*
 * One gift that can be sent: its id, name, icon, the coin price of a single gift, and its
 * animation url.
 */
package cn.galvivel.android.entity.chat;

/**
 * 礼物（gift/all 的列表项）
 */
public class GiftInfo {

    /**
     * The gift's id, as the list item identifies it.
     */
    private int id;
    private String name;
    private String icon;
    /**
     * price of one gift, in coins
     */
    private int amount;
    /**
     * svga animation url
     */
    private String ani;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getAni() {
        return ani;
    }

    public void setAni(String ani) {
        this.ani = ani;
    }
}
