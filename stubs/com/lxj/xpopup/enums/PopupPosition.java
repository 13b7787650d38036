// Stand-in for XPopup (com.lxj:xpopup), not served here: working replacement with only the members this app calls.
package com.lxj.xpopup.enums;

/** Where an attached popup sits relative to its anchor view. */
public enum PopupPosition {
    /** Always below the anchor. */
    Bottom
}
