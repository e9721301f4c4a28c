/*
 * Maps an annotated entity field onto the child rows whose foreign column equals a value read from
 * the parent entity. When a parent row is read, setValue2Entity fills the field with a lazy
 * loader, an eagerly loaded list or a single child, depending on the field's declared type.
 * cascadeSave and cascadeDelete take the parent and write or remove its children through the
 * table's db. Each of these reads the child's foreign column name, the parent's value column and
 * the foreignAutoCreate flag captured from the annotation in the constructor.
 */
package com.quariro.db.table;

import android.database.Cursor;

import com.quariro.LogUtil;
import com.quariro.db.sqlite.ColumnDbType;
import com.quariro.db.sqlite.ForeignCollectionLazyLoader;
import com.quariro.exception.DbException;

import java.lang.reflect.Field;
import java.util.List;

public class ForeignCollection extends Column {
    private final String foreignColumnName;
    private final boolean foreignAutoCreate;
    private final String valueColumn;

    /**
     * Reads the annotation without a null check, so this is only meant for fields that carry
     * com.quariro.db.annotation.ForeignCollection.
     */
    ForeignCollection(Class<?> entityType, Field field) {
        super(entityType, field);
        com.quariro.db.annotation.ForeignCollection foreignCollection = field.getAnnotation(com.quariro.db.annotation.ForeignCollection.class);
        this.foreignColumnName = foreignCollection.foreign();
        this.valueColumn = foreignCollection.valueColumn();
        this.foreignAutoCreate = foreignCollection.foreignAutoCreate();
    }

    public String getForeignColumnName() {
        return foreignColumnName;
    }

    public Class<?> getForeignEntityType() {
        return ColumnUtils.getForeignCollectionEntityType(this);
    }

    /**
     * Gives null for every entity: the link lives in each child's foreign column, which is filled
     * from the parent's value column, not in a value the parent holds for this field.
     */
    @Override
    public Object getColumnValue(Object entity) {
        return null;
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.TEXT;
    }

    @Override
    public Object getDefaultValue() {
        return null;
    }

    /**
     * Ignores cursor and index; the field's value comes from the parent's valueColumn as read from
     * the entity, so it sees whatever that column holds on the entity at this point.
     */
    @Override
    public void setValue2Entity(Object entity, Cursor cursor, int index) {
        Class<?> columnType = columnField.getType();
        Object value = null;
        Object parentValue = null;
        try {
            parentValue = TableUtil.getColumnOrId(entity.getClass(),valueColumn).getColumnValue(entity);
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
        }
        // The field type decides timing: a ForeignCollectionLazyLoader field defers the query to
        // getList, a List field loads all children now, and any other type is treated as a single
        // child and receives the first match or null.
        if (columnType.equals(ForeignCollectionLazyLoader.class)) {
            value = new ForeignCollectionLazyLoader<Object>(this, parentValue);
        } else if (columnType.equals(List.class)) {
            try {
                value = new ForeignCollectionLazyLoader<Object>(this, parentValue).getAllFromDb();
            } catch (DbException e) {
                LogUtil.e(e.getMessage(), e);
            }
        } else {
            try {
                value = new ForeignCollectionLazyLoader<Object>(this, parentValue).getFirstFromDb();
            } catch (DbException e) {
                LogUtil.e(e.getMessage(), e);
            }
        }
        // A setter found for the field is preferred; otherwise the field is written by reflection,
        // and a failure on either path is only logged.
        if (setMethod != null) {
            try {
                setMethod.invoke(entity, value);
            } catch (Throwable e) {
                LogUtil.e(e.getMessage(), e);
            }
        } else {
            try {
                this.columnField.setAccessible(true);
                this.columnField.set(entity, value);
            } catch (Throwable e) {
                LogUtil.e(e.getMessage(), e);
            }
        }
    }

    /**
     * Saves children only when the field is non-null and foreignAutoCreate is set; field types
     * other than the lazy loader and List are skipped, and nothing is saved when the parent's
     * value is null.
     */
    public void cascadeSave(Object entity) throws DbException {
        Object value = this.getFieldValue(entity);
        if (value == null)
            return;

        if (foreignAutoCreate) {
            Class<?> columnType = columnField.getType();
            Object parentValue = TableUtil.getColumnOrId(entity.getClass(),valueColumn).getColumnValue(entity);
            // save child entities
            if (columnType.equals(ForeignCollectionLazyLoader.class)) {
                ForeignCollectionLazyLoader<?> lazyLoader = (ForeignCollectionLazyLoader<?>) value;
                // For a lazy loader not yet read, this queries the database, so the children saved
                // are those already stored unless setList supplied another list.
                List<?> list = lazyLoader.getList();
                if (list.size() > 0) {
                    Table foreignTable = this.getTable();
                    if (foreignTable != null && parentValue != null) {
                        for (Object item : list) {
                            Column foreignColumn = TableUtil.getColumnOrId(item.getClass(),foreignColumnName);
                            // The parent's value is written into each child's foreign column
                            // before the save, so each child is stored pointing at this parent;
                            // for example, a parent whose value column holds 7 sets the foreign
                            // column of every child to 7.
                            foreignColumn.setFieldValue(item, parentValue);
                            foreignTable.db.saveOrUpdateWithoutTransaction(item);
                        }
                    }
                }
            } else if (columnType.equals(List.class)) {
                List<?> list = (List<?>) value;
                if (list.size() > 0) {
                    Table foreignTable = this.getTable();
                    if (foreignTable != null && parentValue != null) {
                        for (Object item : list) {
                            Column foreignColumn = TableUtil.getColumnOrId(item.getClass(),foreignColumnName);
                            foreignColumn.setFieldValue(item, parentValue);
                            foreignTable.db.saveOrUpdateWithoutTransaction(item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same gate as cascadeSave but needs no parent value: it deletes whatever list the
     * field holds, and for an unread lazy loader getList first fetches the stored children, so
     * those are removed.
     */
    public void cascadeDelete(Object entity) throws DbException {
        Object value = this.getFieldValue(entity);
        if (value == null)
            return;

        if (foreignAutoCreate) {
            Class<?> columnType = columnField.getType();
            // delete child entities
            if (columnType.equals(ForeignCollectionLazyLoader.class)) {
                ForeignCollectionLazyLoader<?> lazyLoader = (ForeignCollectionLazyLoader<?>) value;
                List<?> list = lazyLoader.getList();
                if (list.size() > 0) {
                    Table foreignTable = this.getTable();
                    if (foreignTable != null) {
                        foreignTable.db.deleteAllWithOutTransaction(list);
                    }
                }
            } else if (columnType.equals(List.class)) {
                List<?> list = (List<?>) value;
                if (list.size() > 0) {
                    Table foreignTable = this.getTable();
                    if (foreignTable != null) {
                        foreignTable.db.deleteAllWithOutTransaction(list);
                    }
                }
            }
        }
    }
}
