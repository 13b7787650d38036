// Stand-in for LitePal 3.x (org.litepal.guolindev:core), not served here: working replacement on SQLite with only the members this app calls.
package org.litepal;

import android.content.Context;

import org.litepal.crud.LitePalSupport;

import java.util.Collection;
import java.util.List;

/** Static entry points: initialise, query, delete and batch-save model classes. */
public class LitePal {

    private LitePal() {
    }

    /** Call once (Application.onCreate) before any other use; reads assets/litepal.xml lazily. */
    public static void initialize(Context context) {
        LitePalStore.init(context);
    }

    /** Starts a query: conditions[0] is a where clause with ? placeholders, the rest its arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    /** The first stored row (oldest), or null. */
    public static <T> T findFirst(Class<T> modelClass) {
        return new FluentQuery(null).findFirst(modelClass);
    }

    /** Every stored row, oldest first. */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery(null).find(modelClass);
    }

    /** Deletes the rows matching the conditions (all rows without conditions); returns the count. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePalStore.delete(modelClass, conditions);
    }

    /** Saves each object (insert or update, as LitePalSupport.save) in one transaction. */
    public static <T extends LitePalSupport> boolean saveAll(final Collection<T> collection) {
        final boolean[] ok = {true};
        LitePalStore.inTransaction(new Runnable() {
            @Override
            public void run() {
                for (T item : collection) {
                    if (!item.save()) ok[0] = false;
                }
            }
        });
        return ok[0];
    }
}
