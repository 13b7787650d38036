// Stand-in for XPopup (com.lxj:xpopup), not served here: working replacement with only the members this app calls.
package com.lxj.xpopup.enums;

/** How a popup enters. The replacement shows popups at once, so this is kept as configuration only. */
public enum PopupAnimation {
    TranslateFromBottom
}
