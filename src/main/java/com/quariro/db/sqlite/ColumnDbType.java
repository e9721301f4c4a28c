/*
 * The names are written as they are after each column name in Table's CREATE TABLE statement.
 */
package com.quariro.db.sqlite;

/**
 * SQLite's column types.
 */
public enum ColumnDbType {
    INTEGER, REAL, TEXT, BLOB
}
