/*
 * Wraps a one-to-many link as a list of child entities that is queried only when first asked for.
 * The ForeignCollection column supplies the child type and the child's foreign column, and that
 * column is matched with "=" against the parent's value. getList caches what it fetches, and
 * setList can replace that cache so a cascade save or delete works on an in-memory list.
 */
package com.quariro.db.sqlite;

import com.quariro.db.table.ColumnUtils;
import com.quariro.db.table.ForeignCollection;
import com.quariro.db.table.Table;
import com.quariro.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class ForeignCollectionLazyLoader<T> {
    private final ForeignCollection foreignCollectionColumn;
    private final Object finderValue;

    private List<T> entities;

    public ForeignCollectionLazyLoader() {
        this.foreignCollectionColumn = null;
        this.finderValue = null;
    }

    public ForeignCollectionLazyLoader(ForeignCollection foreignCollectionColumn, Object value) {
        this.foreignCollectionColumn = foreignCollectionColumn;
        // Stored after conversion by ColumnUtils, so the query compares the value in the converted
        // form.
        this.finderValue = ColumnUtils.convert2DbColumnValueIfNeeded(value);
    }

    public List<T> getAllFromDb() throws DbException {
        List<T> result = null;
        Table table = foreignCollectionColumn.getTable();
        if (table != null) {
            result = table.db.findAll(Selector.from(foreignCollectionColumn.getForeignEntityType()).where(foreignCollectionColumn.getForeignColumnName(), "=", finderValue));
        }
        return result;
    }

    public T getFirstFromDb() throws DbException {
        T result = null;
        Table table = foreignCollectionColumn.getTable();
        if (table != null) {
            result = table.db.findFirst(Selector.from(foreignCollectionColumn.getForeignEntityType()).where(foreignCollectionColumn.getForeignColumnName(), "=", finderValue));
        }
        return result;
    }

    public List<T> getList() throws DbException {
        // Queries at most once per cached list: an empty or null result is kept as an empty list
        // and is not re-queried unless setList(null) clears the cache.
        if (this.entities == null && foreignCollectionColumn != null && finderValue != null) {
            entities = getAllFromDb();
        }
        if (entities == null) {
            entities = new ArrayList<T>();
        }
        return entities;
    }

    public void setList(List<T> value) {
        this.entities = value;
    }

}
