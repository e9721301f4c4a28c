/*
 * Stores entity objects in an SQLite database opened through an Android Context, mapping each
 * entity class to a Table that describes its id, its stored columns and its child collections.
 * getTable builds and caches that Table on first use and runs its CREATE TABLE IF NOT EXISTS
 * statement, so every save, delete or query passes through it first. Saves write the id and
 * columns as ContentValues and then hand off to each child collection; queries build objects by
 * reflection from cursor rows. The transaction wrappers group one save, or a whole delete list, so
 * that a failure rolls back what was written inside them.
 */
package com.quariro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quariro.db.sqlite.Selector;
import com.quariro.db.table.Column;
import com.quariro.db.table.ForeignCollection;
import com.quariro.db.table.Table;
import com.quariro.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An SQLite database of entities: each entity type has a table, created on first use.
 */
public class DbUtil {

    private final SQLiteDatabase database;
    /**
     * One Table per entity class, built once by getTable and reached only through that
     * synchronized method.
     */
    private final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();

    private DbUtil(SQLiteDatabase database) {
        this.database = database;
    }

    public static DbUtil create(Context context, String dbName) {
        // MODE_PRIVATE keeps the database file to this app; the null factory means the default
        // cursors are used.
        return new DbUtil(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    /**
     * Synchronized so two threads asking for the same type neither build two Tables nor run CREATE
     * TABLE twice; a Table is cached only after its CREATE TABLE has run without throwing.
     */
    private synchronized Table getTable(Class<?> entityType) throws DbException {
        Table table = tables.get(entityType);
        if (table == null) {
            table = new Table(this, entityType);
            database.execSQL(table.createTableSql());
            tables.put(entityType, table);
        }
        return table;
    }

    public void saveOrUpdate(Object entity) throws DbException {
        // If the save throws, setTransactionSuccessful is skipped and endTransaction in the
        // finally block rolls the write back.
        database.beginTransaction();
        try {
            saveOrUpdateWithoutTransaction(entity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void deleteAll(List<?> entities) throws DbException {
        // A failure partway through the list rolls back the rows already deleted, so the list goes
        // as a whole or not at all.
        database.beginTransaction();
        try {
            deleteAllWithOutTransaction(entities);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts the entity, or replaces the row of its id; an int or long id of 0 or null is
     * generated. Its children are saved after it.
     */
    public void saveOrUpdateWithoutTransaction(Object entity) throws DbException {
        Table table = getTable(entity.getClass());
        ContentValues values = new ContentValues();
        Object idValue = table.id.getColumnValue(entity);
        // Example: a long id of 0 or a null Long counts as generated and is left out; an id of 7
        // is written and, with CONFLICT_REPLACE, replaces the row already holding id 7.
        boolean generated = idValue == null || (idValue instanceof Number && ((Number) idValue).longValue() == 0);
        if (!generated) {
            put(values, table.id.getColumnName(), idValue);
        }
        for (Column column : table.columnMap.values()) {
            // getColumnValue has already turned a Boolean into 1 or 0, so put only sees numbers,
            // text or null.
            put(values, column.getColumnName(), column.getColumnValue(entity));
        }
        // insertWithOnConflict reports a failure by returning -1.
        long rowId = database.insertWithOnConflict(table.tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (rowId == -1) {
            throw new DbException("could not save into " + table.tableName);
        }
        if (generated) {
            // For an int or long id the column is INTEGER PRIMARY KEY, which SQLite uses as the
            // row id, so rowId is the new id; setFieldValue narrows it, e.g. 5L into an int field
            // becomes 5.
            table.id.setFieldValue(entity, rowId);
        }
        // Children are saved after the parent, so a generated parent id is already set on the
        // entity they refer to.
        for (ForeignCollection foreignCollection : table.foreignCollections) {
            foreignCollection.cascadeSave(entity);
        }
    }

    /**
     * Deletes each entity's row by its id, its children first.
     */
    public void deleteAllWithOutTransaction(List<?> entities) throws DbException {
        // An empty list deletes nothing; entities may be of different types, each looked up in its
        // own Table.
        for (Object entity : entities) {
            Table table = getTable(entity.getClass());
            for (ForeignCollection foreignCollection : table.foreignCollections) {
                foreignCollection.cascadeDelete(entity);
            }
            // The id is bound as a string parameter, e.g. id 7 becomes "7".
            database.delete(table.tableName, "\"" + table.id.getColumnName() + "\" = ?",
                    new String[]{String.valueOf(table.id.getColumnValue(entity))});
        }
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        // No limit: every row matching the selector's condition, or every row if it has none.
        return query(selector, "");
    }

    public <T> T findFirst(Selector selector) throws DbException {
        // Only one row is read; an empty result gives null.
        List<T> entities = query(selector, " LIMIT 1");
        return entities.isEmpty() ? null : entities.get(0);
    }

    /**
     * Builds each entity from its row: its id and columns, then its children.
     */
    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        // getTable also creates the table, so querying a type that was never saved returns an
        // empty list instead of failing.
        Table table = getTable(selector.getEntityType());
        List<T> entities = new ArrayList<T>();
        // Example: Selector.from(Book.class).where("price", ">", 10) with " LIMIT 1" gives SELECT
        // * FROM "Book" WHERE "price" > ? LIMIT 1 with args ["10"].
        Cursor cursor = database.rawQuery("SELECT * FROM \"" + table.tableName + "\"" + selector.getWhereClause() + limit,
                selector.getWhereArgs());
        try {
            while (cursor.moveToNext()) {
                T entity = (T) newInstance(selector.getEntityType());
                table.id.setValue2Entity(entity, cursor, cursor.getColumnIndex(table.id.getColumnName()));
                for (Column column : table.columnMap.values()) {
                    column.setValue2Entity(entity, cursor, cursor.getColumnIndex(column.getColumnName()));
                }
                for (ForeignCollection foreignCollection : table.foreignCollections) {
                    // -1 because a child collection has no column of its own; it is filled last,
                    // after the id and columns it may be found by.
                    foreignCollection.setValue2Entity(entity, cursor, -1);
                }
                entities.add(entity);
            }
        } finally {
            // The cursor is closed even when building an entity throws.
            cursor.close();
        }
        return entities;
    }

    private static Object newInstance(Class<?> entityType) throws DbException {
        try {
            // Needs a no-argument constructor declared on the class itself; setAccessible lets a
            // private one be used.
            java.lang.reflect.Constructor<?> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            // Any reflection failure, a missing constructor or one that throws, is reported as a
            // DbException.
            throw new DbException(e);
        }
    }

    private static void put(ContentValues values, String key, Object value) {
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Number) {
            // Float and Double go in as REAL, e.g. 2.5f as 2.5; every other Number as a long, e.g.
            // a Short 3 as 3L.
            if (value instanceof Float || value instanceof Double) {
                values.put(key, ((Number) value).doubleValue());
            } else {
                values.put(key, ((Number) value).longValue());
            }
        } else {
            // Anything else, such as a String or a Character, is stored as its toString text.
            values.put(key, value.toString());
        }
    }
}
