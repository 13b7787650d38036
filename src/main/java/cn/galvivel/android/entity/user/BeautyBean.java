package cn.galvivel.android.entity.user;

import org.litepal.crud.LitePalSupport;

/**
 * 标签（美照标签、职业、星座）：value is what gets sent back, text is shown.
 * Also stored by LitePal as the user's beauty tags.
 */
public class BeautyBean extends LitePalSupport {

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
