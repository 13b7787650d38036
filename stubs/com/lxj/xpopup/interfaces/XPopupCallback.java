// Stand-in for XPopup (com.lxj:xpopup), not served here: working replacement with only the members this app calls.
package com.lxj.xpopup.interfaces;

/** Lifecycle hooks of a popup, set with XPopup.Builder.setPopupCallback. */
public interface XPopupCallback {
    /** After the popup's layout is inflated and its onCreate ran (once per popup). */
    void onCreated();

    /** Before each show. */
    void beforeShow();

    /** After each show. */
    void onShow();

    /** After each dismiss. */
    void onDismiss();

    /**
     * Back was pressed while the popup shows. Return true when the callback handled it itself:
     * the popup then stays. Return false to let the popup apply dismissOnBackPressed.
     */
    boolean onBackPressed();
}
