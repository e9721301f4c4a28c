/*
 * Describes one query for DbUtil: the entity type to read and an optional single condition, kept
 * as a WHERE clause with its bound arguments.
 */
package com.quariro.db.sqlite;

import com.quariro.db.table.ColumnUtils;

/**
 * A query of one entity type, with at most one condition.
 */
public class Selector {

    private final Class<?> entityType;
    /**
     * Empty by default, so DbUtil reads every row of the table.
     */
    private String whereClause = "";
    private String[] whereArgs = new String[0];

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /**
     * The value is bound as a parameter; a null value matches no row.
     */
    public Selector where(String columnName, String op, Object value) {
        if (value == null) {
            // Each call overwrites whereClause, so only the last condition counts.
            whereClause = " WHERE \"" + columnName + "\" " + op + " NULL";
        } else {
            // Example: where("age", ">=", 18) gives WHERE "age" >= ? with args ["18"]; a value of
            // true is bound as "1".
            whereClause = " WHERE \"" + columnName + "\" " + op + " ?";
            whereArgs = new String[]{String.valueOf(ColumnUtils.convert2DbColumnValueIfNeeded(value))};
        }
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public String[] getWhereArgs() {
        return whereArgs;
    }
}
