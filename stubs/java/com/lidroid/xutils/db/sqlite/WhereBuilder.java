// Stand-in for xUtils 2.x WhereBuilder: a WHERE clause whose values are kept apart as bind arguments.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Conditions are joined in the order given, so "a OR b AND c" follows SQL precedence. Values never
 * enter the SQL text: each becomes a "?" with its argument in getBindArgs(). A Date is passed as
 * its epoch milliseconds and a Boolean as 1 or 0, the way DbUtils stores them.
 */
public class WhereBuilder {

    private final StringBuilder mSql = new StringBuilder();
    private final List<String> mBindArgs = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder whereBuilder = new WhereBuilder();
        whereBuilder.append(null, columnName, op, value);
        return whereBuilder;
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        append("AND", columnName, op, value);
        return this;
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        append("OR", columnName, op, value);
        return this;
    }

    /**
     * The clause with "?" placeholders, without the WHERE keyword.
     */
    public String getSql() {
        return mSql.toString();
    }

    public String[] getBindArgs() {
        return mBindArgs.toArray(new String[mBindArgs.size()]);
    }

    private void append(String conj, String columnName, String op, Object value) {
        if (mSql.length() > 0 && conj != null) {
            mSql.append(' ').append(conj).append(' ');
        }
        mSql.append(columnName).append(' ');
        if (value == null) {
            // "= null" would never match; SQL needs IS / IS NOT for null
            if ("=".equals(op)) {
                mSql.append("IS NULL");
            } else if ("!=".equals(op) || "<>".equals(op)) {
                mSql.append("IS NOT NULL");
            } else {
                mSql.append(op).append(" NULL");
            }
            return;
        }
        mSql.append(op).append(" ?");
        mBindArgs.add(toArg(value));
    }

    private static String toArg(Object value) {
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        return value.toString();
    }
}
