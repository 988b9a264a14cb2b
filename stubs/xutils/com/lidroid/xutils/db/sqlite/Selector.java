// Stand-in for xUtils 2 (no registry serves it): a query on an entity's table, values as parameters.
package com.lidroid.xutils.db.sqlite;

/**
 * There is no limit or offset here, though the Selector of xUtils 2 has both.
 */
public class Selector {
    final Class<?> entityType;
    final WhereBuilder where = new WhereBuilder();
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String column, String op, Object value) {
        where.add(null, column, op, value);
        return this;
    }

    public Selector and(WhereBuilder other) {
        where.add("AND", other);
        return this;
    }

    public Selector or(WhereBuilder other) {
        where.add("OR", other);
        return this;
    }

    public Selector orderBy(String column, boolean desc) {
        // A second call replaces the first ordering, while xUtils 2 keeps each column in turn.
        orderBy = "\"" + column + "\"" + (desc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The SQL after FROM table: the WHERE and ORDER BY parts. */
    String tail(boolean ordered) {
        String s = where.sql.length() == 0 ? "" : " WHERE " + where.sql;
        return ordered && orderBy != null ? s + " ORDER BY " + orderBy : s;
    }

    public String toSql(String table, String what, boolean ordered) {
        return "SELECT " + what + " FROM \"" + table + "\"" + tail(ordered);
    }

    public String[] args() {
        return where.args.toArray(new String[0]);
    }
}
