// Stand-in for Matisse (com.zhihu.android:matisse), not served here: working replacement with only the members this app calls.
package com.zhihu.matisse.internal.entity;

/** Why a Filter refuses an item, and how to tell the user. */
public class IncapableCause {

    /** Tell the user in a dialog (shown here as a toast). */
    public static final int DIALOG = 0x01;

    public final int form;
    public final String message;

    public IncapableCause(int form, String message) {
        this.form = form;
        this.message = message;
    }
}
