/*
 * Maps one entity field to a table column named after the field, reading and writing the field by
 * reflection. The constructor looks up an optional setter once; getColumnValue turns the field
 * into its stored form for DbUtil's inserts, and setValue2Entity reads a cursor cell back, with
 * setFieldValue narrowing numbers to the field's type before writing it.
 */
package com.quariro.db.table;

import android.database.Cursor;

import com.quariro.LogUtil;
import com.quariro.db.sqlite.ColumnDbType;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A field of an entity, stored in the column named after it.
 */
public class Column {
    /**
     * Set by Table's constructor after the column is built; null until then.
     */
    private Table table;
    private final String columnName;
    protected final Field columnField;
    /**
     * The field's setter, or null where it has none.
     */
    protected final Method setMethod;

    Column(Class<?> entityType, Field field) {
        this.columnField = field;
        this.columnName = field.getName();
        field.setAccessible(true);
        String name = field.getName();
        Method setter = null;
        try {
            // Example: a field title of type String looks for setTitle(String) declared on the
            // entity class itself; a setter only in a superclass, or one taking another type, is
            // not found.
            setter = entityType.getDeclaredMethod("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1), field.getType());
            setter.setAccessible(true);
        } catch (NoSuchMethodException e) {
            // the field is written directly
        }
        this.setMethod = setter;
    }

    public String getColumnName() {
        return columnName;
    }

    public Table getTable() {
        return table;
    }

    void setTable(Table table) {
        this.table = table;
    }

    /**
     * The field's value in its database form.
     */
    public Object getColumnValue(Object entity) {
        return ColumnUtils.convert2DbColumnValueIfNeeded(getFieldValue(entity));
    }

    public ColumnDbType getColumnDbType() {
        Class<?> type = columnField.getType();
        // float and double map to REAL and String to TEXT; everything else, including int, long
        // and boolean, is INTEGER.
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return ColumnDbType.REAL;
        }
        if (type == String.class) {
            return ColumnDbType.TEXT;
        }
        return ColumnDbType.INTEGER;
    }

    /**
     * The value a field gets from a NULL in its column.
     */
    public Object getDefaultValue() {
        // null here, so a NULL cell sets an object field to null.
        return null;
    }

    public void setValue2Entity(Object entity, Cursor cursor, int index) {
        Object value;
        // INTEGER cells arrive as Long, FLOAT as Double and STRING as String; NULL and BLOB cells
        // take getDefaultValue.
        switch (cursor.getType(index)) {
            case Cursor.FIELD_TYPE_INTEGER:
                value = cursor.getLong(index);
                break;
            case Cursor.FIELD_TYPE_FLOAT:
                value = cursor.getDouble(index);
                break;
            case Cursor.FIELD_TYPE_STRING:
                value = cursor.getString(index);
                break;
            default:
                value = getDefaultValue();
        }
        // a primitive field keeps its own default
        if (value != null || !columnField.getType().isPrimitive()) {
            setFieldValue(entity, value);
        }
    }

    public Object getFieldValue(Object entity) {
        try {
            return columnField.get(entity);
        } catch (IllegalAccessException e) {
            // A failed read logs and yields null, which put then stores as SQL NULL.
            LogUtil.e(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Sets the field, through its setter where it has one; a number is first turned into the
     * field's type.
     */
    public void setFieldValue(Object entity, Object value) {
        Class<?> type = columnField.getType();
        // Example: a Long 1 read for a boolean field becomes true, a Long 42 for an int field
        // becomes 42, and a Long 7 for a String field becomes "7".
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                value = number.intValue();
            } else if (type == long.class || type == Long.class) {
                value = number.longValue();
            } else if (type == float.class || type == Float.class) {
                value = number.floatValue();
            } else if (type == double.class || type == Double.class) {
                value = number.doubleValue();
            } else if (type == boolean.class || type == Boolean.class) {
                value = number.intValue() != 0;
            } else if (type == String.class) {
                value = value.toString();
            }
        }
        try {
            if (setMethod != null) {
                setMethod.invoke(entity, value);
            } else {
                columnField.set(entity, value);
            }
        } catch (Throwable e) {
            // Any failure is logged and not rethrown, so the caller carries on with the next
            // column.
            LogUtil.e(e.getMessage(), e);
        }
    }
}
