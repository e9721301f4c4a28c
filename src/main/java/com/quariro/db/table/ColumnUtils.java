/*
 * Shared helpers for columns: turning a value into its stored form and finding the element type of
 * a child collection field.
 */
package com.quariro.db.table;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ColumnUtils {

    /**
     * A Boolean is stored as 1 or 0; other values as they are.
     */
    public static Object convert2DbColumnValueIfNeeded(Object value) {
        if (value instanceof Boolean) {
            // Used both for stored values and for Selector arguments, so where("done", "=", true)
            // matches rows holding 1.
            return (Boolean) value ? 1 : 0;
        }
        return value;
    }

    /**
     * The child type: the type argument of List&lt;T&gt; or ForeignCollectionLazyLoader&lt;T&gt;,
     * else the field's own type.
     */
    public static Class<?> getForeignCollectionEntityType(ForeignCollection foreignCollection) {
        Type type = foreignCollection.columnField.getGenericType();
        if (type instanceof ParameterizedType) {
            // Only the first type argument is used, e.g. List<Book> gives Book.
            return (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        return foreignCollection.columnField.getType();
    }
}
