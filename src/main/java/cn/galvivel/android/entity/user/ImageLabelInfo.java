/*
 * Pairs a label's numeric value with its display text, plus a checked flag that the transient
 * modifier keeps out of Java serialization.
 */
package cn.galvivel.android.entity.user;

/**
 * 美图标签（tag/beauty）
 */
public class ImageLabelInfo {

    private int value;
    private String text;
    /**
     * checked in the label popup (local only)
     */
    private transient boolean check;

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

    public boolean isCheck() {
        return check;
    }

    /**
     * The flag starts false for every new instance.
     */
    public void setCheck(boolean check) {
        this.check = check;
    }
}
