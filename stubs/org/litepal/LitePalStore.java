// Stand-in for LitePal 3.x (org.litepal.guolindev:core), not served here: working replacement on SQLite with only the members this app calls.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The storage behind LitePal and LitePalSupport (internal to this replacement).
 * <p>
 * Database name, version and model classes come from assets/litepal.xml. Each model class is a
 * table named after its simple class name; its columns are the instance fields of simple type
 * (String, int/long/short/byte, boolean, float/double, boxed or not) declared below
 * LitePalSupport, named as the fields. Other fields (objects, lists) are not stored. Rows are
 * keyed by SQLite's rowid, so a model's own "id" field is an ordinary column. Tables are created
 * on first use and gain columns for fields added later.
 */
public final class LitePalStore {

    private static Context appContext;
    private static SQLiteOpenHelper helper;
    private static final Set<String> ensuredTables = new HashSet<>();
    private static final Map<Class<?>, Model> models = new HashMap<>();

    private LitePalStore() {
    }

    static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        if (helper != null) helper.close();
        helper = null;
        ensuredTables.clear();
    }

    private static synchronized SQLiteDatabase db() {
        if (appContext == null) {
            throw new IllegalStateException("LitePal.initialize(context) has not been called");
        }
        if (helper == null) {
            final Config config = readConfig(appContext);
            helper = new SQLiteOpenHelper(appContext, config.dbName, null, config.version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (String name : config.classes) {
                        try {
                            ensureTable(db, model(Class.forName(name)));
                        } catch (ClassNotFoundException ignored) {
                            // a listed class that does not exist is skipped
                        }
                    }
                }

                // Nothing happens on a version change. LitePal, on upgrade, drops the tables of
                // classes no longer mapped and the columns of removed fields. Here ensureTable
                // only ever adds missing columns, so old tables and columns stay.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // new columns are added when a table is first used
                }

                @Override
                public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    // ---- configuration (assets/litepal.xml) ------------------------------------------------

    private static final class Config {
        String dbName = "litepal.db";
        int version = 1;
        final List<String> classes = new ArrayList<>();
    }

    private static Config readConfig(Context context) {
        Config config = new Config();
        try (InputStream in = context.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                String tag = parser.getName();
                if ("dbname".equals(tag)) {
                    String v = parser.getAttributeValue(null, "value");
                    if (v != null && !v.trim().isEmpty()) {
                        v = v.trim();
                        config.dbName = v.endsWith(".db") ? v : v + ".db";
                    }
                } else if ("version".equals(tag)) {
                    try {
                        config.version = Math.max(1, Integer.parseInt(parser.getAttributeValue(null, "value").trim()));
                    } catch (RuntimeException ignored) {
                        // keeps version 1
                    }
                } else if ("mapping".equals(tag)) {
                    String v = parser.getAttributeValue(null, "class");
                    if (v != null) config.classes.add(v.trim());
                }
            }
        } catch (Exception ignored) {
            // no litepal.xml: defaults, tables made on first use
        }
        return config;
    }

    // ---- model description -----------------------------------------------------------------

    static final class Model {
        final Class<?> type;
        final String table;
        final List<Field> fields = new ArrayList<>();
        final List<String> sqlTypes = new ArrayList<>();

        Model(Class<?> type) {
            this.type = type;
            this.table = type.getSimpleName();
        }
    }

    static synchronized Model model(Class<?> type) {
        Model m = models.get(type);
        if (m != null) return m;
        m = new Model(type);
        Set<String> seen = new HashSet<>();
        for (Class<?> c = type; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Annotations are never looked at. LitePal leaves out a field marked with
                // @Column(ignore = true), but here every non-static, non-transient field of a
                // stored type becomes a column.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) continue;
                String sqlType = sqlType(f.getType());
                if (sqlType == null || !seen.add(f.getName().toLowerCase())) continue;
                f.setAccessible(true);
                m.fields.add(f);
                m.sqlTypes.add(sqlType);
            }
        }
        models.put(type, m);
        return m;
    }

    /**
     * Only these types get a column. LitePal itself also maps java.util.Date fields, keeps lists
     * of simple values in separate tables and links fields of other model classes through foreign
     * keys; none of this is done here.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class
                || t == boolean.class || t == Boolean.class) return "INTEGER";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
        return null;
    }

    private static String q(String name) {
        return "\"" + name + "\"";
    }

    private static synchronized void ensureTable(SQLiteDatabase db, Model m) {
        if (ensuredTables.contains(m.table)) return;
        Set<String> existing = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + q(m.table) + ")", null)) {
            while (c.moveToNext()) existing.add(c.getString(c.getColumnIndex("name")).toLowerCase());
        }
        if (existing.isEmpty()) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(q(m.table)).append(" (");
            if (m.fields.isEmpty()) sql.append(q("_litepal_empty")).append(" INTEGER");
            for (int i = 0; i < m.fields.size(); i++) {
                if (i > 0) sql.append(", ");
                sql.append(q(m.fields.get(i).getName())).append(' ').append(m.sqlTypes.get(i));
            }
            db.execSQL(sql.append(')').toString());
        } else {
            for (int i = 0; i < m.fields.size(); i++) {
                String name = m.fields.get(i).getName();
                if (!existing.contains(name.toLowerCase())) {
                    db.execSQL("ALTER TABLE " + q(m.table) + " ADD COLUMN " + q(name) + " " + m.sqlTypes.get(i));
                }
            }
        }
        ensuredTables.add(m.table);
    }

    private static SQLiteDatabase dbFor(Model m) {
        SQLiteDatabase db = db();
        ensureTable(db, m);
        return db;
    }

    // ---- reading ---------------------------------------------------------------------------

    private static String where(String[] conditions) {
        return conditions == null || conditions.length == 0 || conditions[0] == null ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        if (conditions == null || conditions.length <= 1) return null;
        return Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** Rows of the model's table matching the conditions (where clause, then its ? arguments). */
    public static <T> List<T> query(Class<T> type, String[] conditions, String orderBy, String limit) {
        Model m = model(type);
        SQLiteDatabase db = dbFor(m);
        String w = where(conditions);
        String sql = "SELECT rowid AS _litepal_rowid, * FROM " + q(m.table)
                + (w == null ? "" : " WHERE " + w)
                + " ORDER BY " + (orderBy == null ? "rowid" : orderBy)
                + (limit == null ? "" : " LIMIT " + limit);
        List<T> result = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args(conditions))) {
            while (c.moveToNext()) result.add(read(m, type, c));
        }
        return result;
    }

    private static <T> T read(Model m, Class<T> type, Cursor c) {
        T obj = newInstance(type);
        for (Field f : m.fields) {
            int col = c.getColumnIndex(f.getName());
            if (col < 0) continue;
            try {
                Class<?> t = f.getType();
                if (c.isNull(col)) {
                    if (!t.isPrimitive()) f.set(obj, null);
                } else if (t == String.class) {
                    f.set(obj, c.getString(col));
                } else if (t == int.class || t == Integer.class) {
                    f.set(obj, c.getInt(col));
                } else if (t == long.class || t == Long.class) {
                    f.set(obj, c.getLong(col));
                } else if (t == short.class || t == Short.class) {
                    f.set(obj, c.getShort(col));
                } else if (t == byte.class || t == Byte.class) {
                    f.set(obj, (byte) c.getInt(col));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(obj, c.getInt(col) != 0);
                } else if (t == float.class || t == Float.class) {
                    f.set(obj, c.getFloat(col));
                } else if (t == double.class || t == Double.class) {
                    f.set(obj, c.getDouble(col));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot set " + f, e);
            }
        }
        if (obj instanceof LitePalSupport) {
            setRowId((LitePalSupport) obj, c.getLong(c.getColumnIndex("_litepal_rowid")));
        }
        return obj;
    }

    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<T> type) {
        try {
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (NoSuchMethodException e) {
            // no no-arg constructor (a Kotlin class): allocate without one, fields start empty
            try {
                Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
                theUnsafe.setAccessible(true);
                Method allocate = unsafeClass.getMethod("allocateInstance", Class.class);
                return (T) allocate.invoke(theUnsafe.get(null), type);
            } catch (Exception e2) {
                throw new IllegalStateException("Cannot create " + type.getName(), e2);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    /** rowids of the rows matching the conditions; no conditions match every row. */
    public static long[] rowIds(Class<?> type, String[] conditions) {
        Model m = model(type);
        SQLiteDatabase db = dbFor(m);
        String w = where(conditions);
        String sql = "SELECT rowid FROM " + q(m.table) + (w == null ? "" : " WHERE " + w) + " ORDER BY rowid";
        try (Cursor c = db.rawQuery(sql, args(conditions))) {
            long[] ids = new long[c.getCount()];
            int i = 0;
            while (c.moveToNext()) ids[i++] = c.getLong(0);
            return ids;
        }
    }

    // ---- writing ---------------------------------------------------------------------------

    private static ContentValues values(Model m, Object obj) {
        ContentValues cv = new ContentValues();
        for (Field f : m.fields) {
            Object v;
            try {
                v = f.get(obj);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot read " + f, e);
            }
            String key = q(f.getName());
            if (v == null) cv.putNull(key);
            else if (v instanceof String) cv.put(key, (String) v);
            else if (v instanceof Boolean) cv.put(key, ((Boolean) v) ? 1 : 0);
            else if (v instanceof Integer) cv.put(key, (Integer) v);
            else if (v instanceof Long) cv.put(key, (Long) v);
            else if (v instanceof Short) cv.put(key, (Short) v);
            else if (v instanceof Byte) cv.put(key, (Byte) v);
            else if (v instanceof Float) cv.put(key, (Float) v);
            else if (v instanceof Double) cv.put(key, (Double) v);
        }
        if (cv.size() == 0) cv.putNull(q("_litepal_empty"));
        return cv;
    }

    /** Inserts the object as a new row and returns its rowid. */
    public static synchronized long insert(LitePalSupport obj) {
        Model m = model(obj.getClass());
        long id = dbFor(m).insertOrThrow(q(m.table), null, values(m, obj));
        setRowId(obj, id);
        return id;
    }

    /** Writes every stored field of the object into the row with this rowid; returns rows changed. */
    public static synchronized int update(LitePalSupport obj, long rowId) {
        Model m = model(obj.getClass());
        return dbFor(m).update(q(m.table), values(m, obj), "rowid = ?", new String[]{String.valueOf(rowId)});
    }

    public static synchronized int delete(Class<?> type, String[] conditions) {
        Model m = model(type);
        return dbFor(m).delete(q(m.table), where(conditions), args(conditions));
    }

    /** Runs the work in one transaction. */
    public static synchronized void inTransaction(Runnable work) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            work.run();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static Field rowIdField;

    private static void setRowId(LitePalSupport obj, long id) {
        try {
            if (rowIdField == null) {
                rowIdField = LitePalSupport.class.getDeclaredField("baseObjId");
                rowIdField.setAccessible(true);
            }
            rowIdField.setLong(obj, id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
