// Stand-in for xUtils 2 (no registry serves it): keeps entities in SQLite (android.database.sqlite), a table
// per entity class named after the class, a column per non-static field, "id" the integer primary key.
// Values always go as parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
    private static final Map<String, DbUtils> daos = new HashMap<String, DbUtils>();
    private final SQLiteDatabase database;

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }
    }

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    public static DbUtils create(Context context) {
        return create(new DaoConfig(context));
    }

    /** One DbUtils per database file. */
    public static synchronized DbUtils create(DaoConfig config) {
        String path = config.context.getDatabasePath(config.dbName).getPath();
        DbUtils dao = daos.get(path);
        if (dao == null || !dao.database.isOpen()) {
            SQLiteDatabase db = config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null);
            // Only records the new version, whereas xUtils 2, on a change from a nonzero version,
            // calls the config's upgrade listener or, lacking one, drops every table.
            if (db.getVersion() != config.dbVersion) {
                db.setVersion(config.dbVersion);
            }
            dao = new DbUtils(db);
            daos.put(path, dao);
        }
        return dao;
    }

    public void save(Object entity) throws DbException {
        try {
            createTableIfNotExist(entity.getClass());
            // Unlike xUtils 2, whose save leaves the id field alone (saveBindingId sets it), save
            // here always writes the new row id back into the entity.
            insert(entity);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void saveOrUpdate(Object entity) throws DbException {
        try {
            createTableIfNotExist(entity.getClass());
            saveOrUpdateOne(entity);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        database.beginTransaction();
        try {
            createTableIfNotExist(entities.get(0).getClass());
            for (Object entity : entities) {
                saveOrUpdateOne(entity);
            }
            database.setTransactionSuccessful();
        } catch (RuntimeException e) {
            throw new DbException(e);
        } finally {
            database.endTransaction();
        }
    }

    /** All rows of the entity's table, or null when it has no table yet. */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        if (!tableIsExist(type)) {
            return null;
        }
        List<T> list = new ArrayList<T>();
        try (Cursor c = database.rawQuery(selector.toSql(type.getSimpleName(), "*", true), selector.args())) {
            while (c.moveToNext()) {
                Object entity = type.getDeclaredConstructor().newInstance();
                for (Field f : fields(type)) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0) {
                        f.set(entity, read(c, i, f.getType()));
                    }
                }
                list.add((T) entity);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DbException(e);
        }
        return list;
    }

    public long count(Selector selector) throws DbException {
        Class<?> type = selector.getEntityType();
        if (!tableIsExist(type)) {
            return 0;
        }
        try {
            return DatabaseUtils.longForQuery(database, selector.toSql(type.getSimpleName(), "COUNT(*)", false), selector.args());
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        if (tableIsExist(entityType)) {
            database.delete("\"" + entityType.getSimpleName() + "\"", null, null);
        }
    }

    private void saveOrUpdateOne(Object entity) {
        Field id = idField(entity.getClass());
        long value = ((Number) get(id, entity)).longValue();
        if (value == 0 || database.update(table(entity), values(entity), "\"id\" = ?", new String[] {String.valueOf(value)}) == 0) {
            insert(entity);
        }
    }

    /** Inserts the row and hands the new id to the entity. */
    private void insert(Object entity) {
        ContentValues values = values(entity);
        Field id = idField(entity.getClass());
        if (((Number) get(id, entity)).longValue() == 0) {
            values.remove("id");
        }
        long rowId = database.insertOrThrow(table(entity), null, values);
        try {
            if (id.getType() == int.class || id.getType() == Integer.class) {
                id.set(entity, (int) rowId);
            } else {
                id.set(entity, rowId);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean tableIsExist(Class<?> type) {
        return DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] {type.getSimpleName()}) > 0;
    }

    private synchronized void createTableIfNotExist(Class<?> type) {
        // The table takes the simple class name and any @Table annotation is ignored, whereas
        // xUtils 2 uses the annotation's name or the full class name with dots as underscores, so
        // two classes of one simple name share a table here.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(type.getSimpleName()).append("\" (");
        String sep = "";
        for (Field f : fields(type)) {
            sql.append(sep).append('"').append(f.getName()).append('"');
            if (f.getName().equals("id")) {
                sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            } else {
                // Only integer and boolean types become INTEGER columns, whereas xUtils 2 keeps
                // float and double as REAL; here values() stores every Number through longValue(),
                // so a fraction is dropped.
                sql.append(isInteger(f.getType()) ? " INTEGER" : " TEXT");
            }
            sep = ", ";
        }
        database.execSQL(sql.append(')').toString());
    }

    private static String table(Object entity) {
        return "\"" + entity.getClass().getSimpleName() + "\"";
    }

    private static ContentValues values(Object entity) {
        ContentValues values = new ContentValues();
        for (Field f : fields(entity.getClass())) {
            Object v = get(f, entity);
            if (v == null) {
                values.putNull(f.getName());
            } else if (v instanceof Boolean) {
                values.put(f.getName(), (Boolean) v ? 1 : 0);
            } else if (v instanceof Number) {
                values.put(f.getName(), ((Number) v).longValue());
            } else {
                values.put(f.getName(), v.toString());
            }
        }
        return values;
    }

    private static Object read(Cursor c, int i, Class<?> type) {
        if (c.isNull(i)) {
            return type.isPrimitive() ? (type == boolean.class ? (Object) false : (type == long.class ? (Object) 0L : (Object) 0)) : null;
        }
        if (type == boolean.class || type == Boolean.class) {
            return c.getInt(i) != 0;
        }
        if (type == long.class || type == Long.class) {
            return c.getLong(i);
        }
        if (type == int.class || type == Integer.class) {
            return c.getInt(i);
        }
        return c.getString(i);
    }

    private static boolean isInteger(Class<?> type) {
        return type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class;
    }

    private static Object get(Field f, Object entity) {
        try {
            return f.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field idField(Class<?> type) {
        for (Field f : fields(type)) {
            if (f.getName().equals("id")) {
                return f;
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no id field");
    }

    /** The non-static fields of the class and its superclasses. */
    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> t = type; t != null && t != Object.class; t = t.getSuperclass()) {
            for (Field f : t.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }
}
