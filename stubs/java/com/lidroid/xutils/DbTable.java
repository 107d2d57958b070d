// Part of the xUtils 2.x DbUtils stand-in: how an entity class maps to a table and its columns.
package com.lidroid.xutils;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Table name: @Table(name), else the full class name with '.' replaced by '_'. Every non-static
 * field of a supported type, the superclasses' included, is a column named by @Column (or @Id),
 * else by the field name. The id is the @Id field, else a field named "id" or "_id"; an int/Integer
 * or long/Long id is AUTOINCREMENT. Supported types: String, int, long, boolean, float, double
 * (primitive or boxed) and Date, which is stored as epoch milliseconds; booleans are stored as
 * 1 or 0.
 */
class DbTable {

    private static final Map<Class<?>, DbTable> sTables = new HashMap<Class<?>, DbTable>();

    final Class<?> entityType;
    final String tableName;
    /** Null when the class has no id field. */
    final DbColumn id;
    final boolean autoIncrementId;
    /** All columns but the id. */
    final List<DbColumn> columns;

    private DbTable(Class<?> entityType) {
        this.entityType = entityType;

        Table table = entityType.getAnnotation(Table.class);
        if (table != null && table.name().length() > 0) {
            tableName = table.name();
        } else {
            tableName = entityType.getName().replace('.', '_');
        }

        DbColumn idColumn = null;
        DbColumn namedIdColumn = null;
        List<DbColumn> columnList = new ArrayList<DbColumn>();
        Set<String> columnNames = new LinkedHashSet<String>();
        for (Class<?> type = entityType; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || field.isSynthetic()) {
                    continue;
                }
                String dbType = dbTypeOf(field.getType());
                if (dbType == null) {
                    continue;
                }
                DbColumn column = new DbColumn(field, columnNameOf(field), dbType);
                // A subclass field hides a superclass field of the same column name.
                if (!columnNames.add(column.name)) {
                    continue;
                }
                if (idColumn == null && field.getAnnotation(Id.class) != null) {
                    idColumn = column;
                } else if (namedIdColumn == null
                        && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                    namedIdColumn = column;
                }
                columnList.add(column);
            }
        }
        if (idColumn == null) {
            idColumn = namedIdColumn;
        }
        columnList.remove(idColumn);

        id = idColumn;
        autoIncrementId = idColumn != null && isIntegral(idColumn.field.getType());
        columns = Collections.unmodifiableList(columnList);
    }

    static synchronized DbTable get(Class<?> entityType) {
        DbTable table = sTables.get(entityType);
        if (table == null) {
            table = new DbTable(entityType);
            sTables.put(entityType, table);
        }
        return table;
    }

    String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sql.append(tableName).append(" (");
        boolean first = true;
        if (id != null) {
            sql.append(id.name).append(' ').append(id.dbType).append(" PRIMARY KEY");
            if (autoIncrementId) {
                sql.append(" AUTOINCREMENT");
            }
            first = false;
        }
        for (DbColumn column : columns) {
            if (!first) {
                sql.append(", ");
            }
            sql.append(column.name).append(' ').append(column.dbType);
            first = false;
        }
        sql.append(')');
        return sql.toString();
    }

    DbColumn requireId() throws DbException {
        if (id == null) {
            throw new DbException("no id column in " + entityType.getName());
        }
        return id;
    }

    /**
     * True when the entity's auto-increment id has not been assigned yet: null, or 0 for a
     * primitive.
     */
    boolean hasNoAutoId(Object entity) throws DbException {
        if (!autoIncrementId) {
            return false;
        }
        Object value = id.getFieldValue(entity);
        return value == null || ((Number) value).longValue() == 0 && id.field.getType().isPrimitive();
    }

    Object newEntity(Cursor cursor) throws DbException {
        Object entity;
        try {
            java.lang.reflect.Constructor<?> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            entity = constructor.newInstance();
        } catch (Exception e) {
            throw new DbException("cannot create " + entityType.getName(), e);
        }
        if (id != null) {
            id.setFromCursor(entity, cursor);
        }
        for (DbColumn column : columns) {
            column.setFromCursor(entity, cursor);
        }
        return entity;
    }

    private static String columnNameOf(Field field) {
        Column column = field.getAnnotation(Column.class);
        if (column != null && column.column().length() > 0) {
            return column.column();
        }
        Id id = field.getAnnotation(Id.class);
        if (id != null && id.column().length() > 0) {
            return id.column();
        }
        return field.getName();
    }

    private static boolean isIntegral(Class<?> type) {
        return type == int.class || type == Integer.class || type == long.class || type == Long.class;
    }

    /**
     * The SQLite column type for a field type, or null when the type is not stored.
     */
    private static String dbTypeOf(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (isIntegral(type) || type == boolean.class || type == Boolean.class || type == Date.class) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    /**
     * One column and the field it is read from and written to.
     */
    static class DbColumn {

        final Field field;
        final String name;
        final String dbType;

        DbColumn(Field field, String name, String dbType) {
            this.field = field;
            this.name = name;
            this.dbType = dbType;
            field.setAccessible(true);
        }

        Object getFieldValue(Object entity) throws DbException {
            try {
                return field.get(entity);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        void setFieldValue(Object entity, Object value) throws DbException {
            try {
                field.set(entity, value);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        /**
         * Binds the field's value as argument index (1-based) of the statement.
         */
        void bind(SQLiteStatement statement, int index, Object entity) throws DbException {
            Object value = getFieldValue(entity);
            if (value == null) {
                statement.bindNull(index);
            } else if (value instanceof String) {
                statement.bindString(index, (String) value);
            } else if (value instanceof Boolean) {
                statement.bindLong(index, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Date) {
                statement.bindLong(index, ((Date) value).getTime());
            } else if (value instanceof Float || value instanceof Double) {
                statement.bindDouble(index, ((Number) value).doubleValue());
            } else {
                statement.bindLong(index, ((Number) value).longValue());
            }
        }

        /**
         * Sets the field from the cursor's current row. A column missing from the row leaves the
         * field as constructed; SQL NULL leaves a primitive field as constructed and sets a boxed
         * one to null.
         */
        void setFromCursor(Object entity, Cursor cursor) throws DbException {
            int index = cursor.getColumnIndex(name);
            if (index < 0) {
                return;
            }
            Class<?> type = field.getType();
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) {
                    setFieldValue(entity, null);
                }
                return;
            }
            Object value;
            if (type == String.class) {
                value = cursor.getString(index);
            } else if (type == int.class || type == Integer.class) {
                value = cursor.getInt(index);
            } else if (type == long.class || type == Long.class) {
                value = cursor.getLong(index);
            } else if (type == boolean.class || type == Boolean.class) {
                value = cursor.getInt(index) != 0;
            } else if (type == float.class || type == Float.class) {
                value = cursor.getFloat(index);
            } else if (type == double.class || type == Double.class) {
                value = cursor.getDouble(index);
            } else {
                value = new Date(cursor.getLong(index));
            }
            setFieldValue(entity, value);
        }
    }
}
