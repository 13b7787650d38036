// Stand-in for ExpandableTextView (com.ctetin:expandabletextviewlibrary), not served here: working replacement with only the members this app calls.
package com.ctetin.expandabletextviewlibrary.model;

import java.util.UUID;

public class UUIDUtils {

    private UUIDUtils() {
    }

    /** A new random UUID as 32 hex digits, without dashes. */
    public static String getUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
