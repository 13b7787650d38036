/*
 * One option in the gift quantity list, pairing a count with the text shown for it.
 */
package cn.galvivel.android.entity.chat;

/**
 * 礼物数量选项：built locally by GiftNumPopup, never parsed from JSON.
 */
public class GiftNumInfo {

    private int num;
    private String content;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
