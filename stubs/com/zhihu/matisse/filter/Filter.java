// Stand-in for Matisse (com.zhihu.android:matisse), not served here: working replacement with only the members this app calls.
package com.zhihu.matisse.filter;

import android.content.Context;

import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.Set;

/** Refuses picked items: items refused by any added filter are left out of the result. */
public abstract class Filter {

    /** The types this filter looks at. */
    protected abstract Set<MimeType> constraintTypes();

    /** Why the item is refused, or null to accept it. */
    public abstract IncapableCause filter(Context context, Item item);

    /** Whether the item is of one of constraintTypes(). */
    protected boolean needFiltering(Context context, Item item) {
        for (MimeType type : constraintTypes()) {
            if (type.matches(item.mimeType, item.uri == null ? null : item.uri.getLastPathSegment())) return true;
        }
        return false;
    }
}
