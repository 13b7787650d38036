// Stand-in for LitePal 3.x (org.litepal.guolindev:core), not served here: working replacement on SQLite with only the members this app calls.
package org.litepal;

import java.util.List;

/** A query built by LitePal.where(...). */
public class FluentQuery {

    private final String[] conditions;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** Matching rows, oldest first. */
    public <T> List<T> find(Class<T> modelClass) {
        return LitePalStore.query(modelClass, conditions, null, null);
    }

    /** The first (oldest) matching row, or null. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = LitePalStore.query(modelClass, conditions, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
