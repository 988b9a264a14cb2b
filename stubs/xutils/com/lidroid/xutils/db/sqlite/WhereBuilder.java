// Stand-in for xUtils 2 (no registry serves it): a WHERE clause whose values are kept as parameters.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Each builder starts from one condition and has no and, or or expr of its own as in xUtils 2.
 */
public class WhereBuilder {
    final StringBuilder sql = new StringBuilder();
    final List<String> args = new ArrayList<String>();

    public static WhereBuilder b(String column, String op, Object value) {
        WhereBuilder w = new WhereBuilder();
        w.add(null, column, op, value);
        return w;
    }

    void add(String join, String column, String op, Object value) {
        if (join != null) {
            sql.append(' ').append(join).append(' ');
        }
        sql.append('"').append(column).append("\" ").append(op).append(" ?");
        args.add(arg(value));
    }

    void add(String join, WhereBuilder other) {
        sql.append(' ').append(join).append(" (").append(other.sql).append(')');
        args.addAll(other.args);
    }

    /** A boolean is kept as 1 or 0, as its column holds it. */
    static String arg(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return String.valueOf(value);
    }
}
