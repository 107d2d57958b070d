// Stand-in for xUtils 2.x DbUtils: a small ORM over android.database.sqlite that stores annotated entity classes, one table per class.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance per database file, opened with Context.openOrCreateDatabase; close() drops it so the
 * next create() opens the file again. How classes map to tables is described in DbTable.
 * Reads from a table that does not exist yet give null (findFirst, findAll) or 0 (count), and
 * deletes on it do nothing; save and saveOrUpdate create the table first. All values are bound as
 * statement arguments.
 */
public class DbUtils {

    /**
     * Called from create() when the stored database version differs from the requested one, before
     * the new version is stored. Not called for a newly created database.
     */
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final Map<String, DbUtils> sDaoMap = new HashMap<String, DbUtils>();

    private final String mDbName;
    private final SQLiteDatabase mDatabase;

    private DbUtils(Context context, String dbName) {
        this.mDbName = context.getDatabasePath(dbName).getPath();
        this.mDatabase = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
    }

    public static synchronized DbUtils create(Context context, String dbName, int version,
            DbUpgradeListener listener) {
        // Keyed by the file, so a new application (a new data folder) never gets another's database.
        DbUtils dbUtils = sDaoMap.get(context.getDatabasePath(dbName).getPath());
        if (dbUtils == null) {
            dbUtils = new DbUtils(context, dbName);
            sDaoMap.put(dbUtils.mDbName, dbUtils);
        }
        SQLiteDatabase database = dbUtils.mDatabase;
        int oldVersion = database.getVersion();
        if (oldVersion != version) {
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(dbUtils, oldVersion, version);
            }
            database.setVersion(version);
        }
        return dbUtils;
    }

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        execSql(DbTable.get(entityType).createTableSql(), null);
    }

    /**
     * The first row the selector matches, or null when none does or the table does not exist.
     */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        List<Object> result = query(selector, 1);
        if (result == null || result.isEmpty()) {
            return null;
        }
        return (T) result.get(0);
    }

    /**
     * The rows the selector matches, or null when the table does not exist.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        return (List<T>) query(selector, selector.getLimit());
    }

    /**
     * All rows of the class's table, or null when the table does not exist.
     */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /**
     * Inserts the entity. An unassigned auto-increment id is left to the database and the new id
     * is written back to the entity.
     */
    public void save(Object entity) throws DbException {
        DbTable table = DbTable.get(entity.getClass());
        createTableIfNotExist(entity.getClass());
        insert(table, entity, false);
    }

    /**
     * Auto-increment id: inserts when the id is unassigned (writing the new id back), otherwise
     * updates that row, inserting it if it is gone. Any other id: INSERT OR REPLACE.
     */
    public void saveOrUpdate(Object entity) throws DbException {
        DbTable table = DbTable.get(entity.getClass());
        createTableIfNotExist(entity.getClass());
        DbTable.DbColumn id = table.requireId();
        if (!table.autoIncrementId) {
            insert(table, entity, true);
        } else if (table.hasNoAutoId(entity)) {
            insert(table, entity, false);
        } else if (update(table, id, entity) == 0) {
            insert(table, entity, false);
        }
    }

    /**
     * Deletes the entity's row, matched by its id.
     */
    public void delete(Object entity) throws DbException {
        DbTable table = DbTable.get(entity.getClass());
        if (!tableExists(table)) {
            return;
        }
        deleteById(table, entity);
    }

    /**
     * Deletes the rows matching whereBuilder; all rows when it is null.
     */
    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        DbTable table = DbTable.get(entityType);
        if (!tableExists(table)) {
            return;
        }
        String sql = "DELETE FROM " + table.tableName;
        String[] args = null;
        if (whereBuilder != null) {
            sql += " WHERE " + whereBuilder.getSql();
            args = whereBuilder.getBindArgs();
        }
        execSql(sql, args);
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    /**
     * Deletes each entity's row by id, all in one transaction.
     */
    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        DbTable table = DbTable.get(entities.get(0).getClass());
        if (!tableExists(table)) {
            return;
        }
        try {
            mDatabase.beginTransaction();
            try {
                for (Object entity : entities) {
                    deleteById(DbTable.get(entity.getClass()), entity);
                }
                mDatabase.setTransactionSuccessful();
            } finally {
                mDatabase.endTransaction();
            }
        } catch (SQLException | IllegalStateException e) {
            throw new DbException(e);
        }
    }

    /**
     * Number of rows matching the selector's conditions (order and limit are ignored), 0 when the
     * table does not exist.
     */
    public long count(Selector selector) throws DbException {
        DbTable table = DbTable.get(selector.getEntityType());
        if (!tableExists(table)) {
            return 0;
        }
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(table.tableName);
        String[] args = appendWhere(sql, selector.getWhereBuilder());
        Cursor cursor = rawQuery(sql.toString(), args);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs one SQL statement that returns no rows.
     */
    public void execNonQuery(String sql) throws DbException {
        execSql(sql, null);
    }

    /**
     * Closes the database and forgets this instance; create() opens a new one.
     */
    public void close() {
        synchronized (DbUtils.class) {
            if (sDaoMap.get(mDbName) == this) {
                sDaoMap.remove(mDbName);
            }
        }
        mDatabase.close();
    }

    private List<Object> query(Selector selector, int limit) throws DbException {
        DbTable table = DbTable.get(selector.getEntityType());
        if (!tableExists(table)) {
            return null;
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table.tableName);
        String[] args = appendWhere(sql, selector.getWhereBuilder());
        String orderBy = selector.getOrderBy();
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
        }
        List<Object> result = new ArrayList<Object>();
        Cursor cursor = rawQuery(sql.toString(), args);
        try {
            while (cursor.moveToNext()) {
                result.add(table.newEntity(cursor));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static String[] appendWhere(StringBuilder sql, WhereBuilder whereBuilder) {
        if (whereBuilder == null) {
            return null;
        }
        sql.append(" WHERE ").append(whereBuilder.getSql());
        return whereBuilder.getBindArgs();
    }

    private void insert(DbTable table, Object entity, boolean replace) throws DbException {
        boolean withId = table.id != null && !table.hasNoAutoId(entity);
        List<DbTable.DbColumn> columns = new ArrayList<DbTable.DbColumn>();
        if (withId) {
            columns.add(table.id);
        }
        columns.addAll(table.columns);

        StringBuilder sql = new StringBuilder(replace ? "INSERT OR REPLACE INTO " : "INSERT INTO ");
        sql.append(table.tableName);
        if (columns.isEmpty()) {
            sql.append(" DEFAULT VALUES");
        } else {
            StringBuilder values = new StringBuilder();
            sql.append(" (");
            for (int i = 0; i < columns.size(); i++) {
                if (i > 0) {
                    sql.append(", ");
                    values.append(", ");
                }
                sql.append(columns.get(i).name);
                values.append('?');
            }
            sql.append(") VALUES (").append(values).append(')');
        }

        long rowId;
        try {
            SQLiteStatement statement = mDatabase.compileStatement(sql.toString());
            try {
                for (int i = 0; i < columns.size(); i++) {
                    columns.get(i).bind(statement, i + 1, entity);
                }
                rowId = statement.executeInsert();
            } finally {
                statement.close();
            }
        } catch (SQLException | IllegalStateException e) {
            throw new DbException(e);
        }
        if (rowId == -1) {
            throw new DbException("insert into " + table.tableName + " failed");
        }
        // An INTEGER PRIMARY KEY is the row id, so the new row id is the new id.
        if (table.autoIncrementId && !withId) {
            Class<?> idType = table.id.field.getType();
            if (idType == int.class || idType == Integer.class) {
                table.id.setFieldValue(entity, (int) rowId);
            } else {
                table.id.setFieldValue(entity, rowId);
            }
        }
    }

    /**
     * Writes all columns of the entity's row, matched by id. Returns the number of rows changed.
     */
    private int update(DbTable table, DbTable.DbColumn id, Object entity) throws DbException {
        StringBuilder sql = new StringBuilder("UPDATE ").append(table.tableName).append(" SET ");
        List<DbTable.DbColumn> columns = table.columns;
        if (columns.isEmpty()) {
            // nothing to change but the row must still exist
            sql.append(id.name).append(" = ").append(id.name);
        }
        for (int i = 0; i < columns.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(columns.get(i).name).append(" = ?");
        }
        sql.append(" WHERE ").append(id.name).append(" = ?");
        try {
            SQLiteStatement statement = mDatabase.compileStatement(sql.toString());
            try {
                for (int i = 0; i < columns.size(); i++) {
                    columns.get(i).bind(statement, i + 1, entity);
                }
                id.bind(statement, columns.size() + 1, entity);
                return statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        } catch (SQLException | IllegalStateException e) {
            throw new DbException(e);
        }
    }

    private void deleteById(DbTable table, Object entity) throws DbException {
        DbTable.DbColumn id = table.requireId();
        String sql = "DELETE FROM " + table.tableName + " WHERE " + id.name + " = ?";
        try {
            SQLiteStatement statement = mDatabase.compileStatement(sql);
            try {
                id.bind(statement, 1, entity);
                statement.executeUpdateDelete();
            } finally {
                statement.close();
            }
        } catch (SQLException | IllegalStateException e) {
            throw new DbException(e);
        }
    }

    private boolean tableExists(DbTable table) throws DbException {
        Cursor cursor = rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table.tableName});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private Cursor rawQuery(String sql, String[] args) throws DbException {
        try {
            return mDatabase.rawQuery(sql, args);
        } catch (SQLException | IllegalStateException e) {
            // IllegalStateException: the database was closed
            throw new DbException(e);
        }
    }

    private void execSql(String sql, String[] args) throws DbException {
        try {
            if (args == null) {
                mDatabase.execSQL(sql);
            } else {
                mDatabase.execSQL(sql, args);
            }
        } catch (SQLException | IllegalStateException e) {
            throw new DbException(e);
        }
    }
}
