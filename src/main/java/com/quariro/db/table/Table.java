/*
 * Describes how one entity class is stored: the table is named after the class's simple name, the
 * id comes from TableUtil.getId, and every other field is sorted into a stored column or a child
 * collection. DbUtil builds one per class and runs createTableSql once to create the table.
 */
package com.quariro.db.table;

import com.quariro.DbUtil;
import com.quariro.exception.DbException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of one entity type in one database.
 */
public class Table {
    public final DbUtil db;
    public final String tableName;
    public final Column id;
    /**
     * The stored columns by name, the id left out.
     */
    public final Map<String, Column> columnMap = new LinkedHashMap<String, Column>();
    /**
     * The fields holding child entities, which have no column of their own.
     */
    public final List<ForeignCollection> foreignCollections = new ArrayList<ForeignCollection>();

    public Table(DbUtil db, Class<?> entityType) throws DbException {
        this.db = db;
        this.tableName = entityType.getSimpleName();
        this.id = TableUtil.getId(entityType);
        id.setTable(this);
        for (Column column : TableUtil.getColumnMap(entityType).values()) {
            // Every column, child collections included, gets a back-reference to this table.
            column.setTable(this);
            if (column instanceof ForeignCollection) {
                foreignCollections.add((ForeignCollection) column);
            } else {
                columnMap.put(column.getColumnName(), column);
            }
        }
    }

    public String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName)
                .append("\" (\"").append(id.getColumnName()).append("\" ")
                .append(id.getColumnDbType()).append(" PRIMARY KEY");
        // Example: Book with a long id, a String title and a double price gives CREATE TABLE IF
        // NOT EXISTS "Book" ("id" INTEGER PRIMARY KEY, "title" TEXT, "price" REAL), columns in
        // columnMap's order.
        for (Column column : columnMap.values()) {
            sql.append(", \"").append(column.getColumnName()).append("\" ").append(column.getColumnDbType());
        }
        return sql.append(')').toString();
    }
}
