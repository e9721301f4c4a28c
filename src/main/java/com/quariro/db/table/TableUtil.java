/*
 * Reads an entity class by reflection into Column objects: the id field, the stored and
 * child-collection fields, or one column by name. Only fields declared on the class itself are
 * read, so inherited fields, an inherited id included, are not seen, and each call builds new
 * Column objects.
 */
package com.quariro.db.table;

import com.quariro.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public class TableUtil {

    public static final String ID = "id";

    /**
     * The id: the field named id.
     */
    public static Column getId(Class<?> entityType) throws DbException {
        try {
            // getDeclaredField finds a field declared on this class whatever its visibility.
            return new Column(entityType, entityType.getDeclaredField(ID));
        } catch (NoSuchFieldException e) {
            throw new DbException(entityType.getName() + " has no field named " + ID);
        }
    }

    /**
     * The columns by name, the id left out; a @ForeignCollection field becomes a ForeignCollection.
     * Static and transient fields are no columns.
     */
    public static Map<String, Column> getColumnMap(Class<?> entityType) {
        Map<String, Column> columnMap = new LinkedHashMap<String, Column>();
        for (Field field : entityType.getDeclaredFields()) {
            // Static, transient and compiler-made synthetic fields are skipped, as is the id,
            // which getId handles.
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())
                    || field.isSynthetic() || ID.equals(field.getName())) {
                continue;
            }
            Column column = field.isAnnotationPresent(com.quariro.db.annotation.ForeignCollection.class)
                    ? new ForeignCollection(entityType, field) : new Column(entityType, field);
            columnMap.put(column.getColumnName(), column);
        }
        return columnMap;
    }

    /**
     * The id where the name is empty or the id's, else the column of that name.
     */
    public static Column getColumnOrId(Class<?> entityType, String columnName) throws DbException {
        // Example: null, "" and "id" all give the id column; "title" gives that column or, if
        // there is none, a DbException.
        if (columnName == null || columnName.length() == 0 || ID.equals(columnName)) {
            return getId(entityType);
        }
        // A new column map is built on each call rather than taken from a Table.
        Column column = getColumnMap(entityType).get(columnName);
        if (column == null) {
            throw new DbException(entityType.getName() + " has no column " + columnName);
        }
        return column;
    }
}
