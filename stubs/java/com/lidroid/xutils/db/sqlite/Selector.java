// Stand-in for xUtils 2.x Selector: the entity class, WHERE, ORDER BY and LIMIT of a DbUtils query.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Every builder method changes this selector and returns it, so calls may be chained or made one
 * after another.
 */
public class Selector {

    private final Class<?> mEntityType;
    private WhereBuilder mWhereBuilder;
    private final List<String> mOrderByList = new ArrayList<String>();
    private int mLimit = 0;

    private Selector(Class<?> entityType) {
        this.mEntityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * Starts the WHERE clause again with this single condition.
     */
    public Selector where(String columnName, String op, Object value) {
        mWhereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        if (mWhereBuilder == null) {
            return where(columnName, op, value);
        }
        mWhereBuilder.and(columnName, op, value);
        return this;
    }

    public Selector or(String columnName, String op, Object value) {
        if (mWhereBuilder == null) {
            return where(columnName, op, value);
        }
        mWhereBuilder.or(columnName, op, value);
        return this;
    }

    /**
     * Ascending order on the column.
     */
    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector orderBy(String columnName, boolean desc) {
        mOrderByList.add(desc ? columnName + " DESC" : columnName);
        return this;
    }

    /**
     * A limit of 0 or less means no limit.
     */
    public Selector limit(int limit) {
        this.mLimit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return mEntityType;
    }

    /**
     * Null when no condition was given.
     */
    public WhereBuilder getWhereBuilder() {
        return mWhereBuilder;
    }

    /**
     * The ORDER BY list without the keyword, or null when none was given.
     */
    public String getOrderBy() {
        if (mOrderByList.isEmpty()) {
            return null;
        }
        StringBuilder orderBy = new StringBuilder();
        for (String item : mOrderByList) {
            if (orderBy.length() > 0) {
                orderBy.append(", ");
            }
            orderBy.append(item);
        }
        return orderBy.toString();
    }

    public int getLimit() {
        return mLimit;
    }
}
