// Stand-in for LitePal 3.x (org.litepal.guolindev:core), not served here: working replacement on SQLite with only the members this app calls.
package org.litepal.crud;

import android.util.Log;

import org.litepal.LitePalStore;

/**
 * Base of the stored model classes: each subclass is a table, its simple-typed fields are the
 * columns (see LitePalStore).
 */
public class LitePalSupport {

    /** rowid of this object's row; 0 while it was never saved or loaded. Not a column. */
    transient long baseObjId;

    /**
     * Inserts the object, or updates its row when it was saved or loaded before and the row
     * still exists. Returns false when the database refused.
     */
    public boolean save() {
        try {
            if (baseObjId > 0 && LitePalStore.update(this, baseObjId) > 0) return true;
            LitePalStore.insert(this);
            return true;
        } catch (RuntimeException e) {
            Log.e("LitePal", "save failed for " + getClass().getName(), e);
            return false;
        }
    }

    /**
     * Updates every row matching the conditions (a where clause with ? placeholders, then its
     * arguments) with this object's values, or inserts the object when none matches. With no
     * conditions every row of the table matches, so a one-row table is kept at one row.
     */
    public boolean saveOrUpdate(String... conditions) {
        try {
            long[] ids = LitePalStore.rowIds(getClass(), conditions);
            if (ids.length == 0) {
                LitePalStore.insert(this);
                return true;
            }
            for (long id : ids) LitePalStore.update(this, id);
            baseObjId = ids[0];
            return true;
        } catch (RuntimeException e) {
            Log.e("LitePal", "saveOrUpdate failed for " + getClass().getName(), e);
            return false;
        }
    }
}
