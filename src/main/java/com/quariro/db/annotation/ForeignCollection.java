/*
 * Runtime annotation that TableUtil checks by reflection to turn a field into a ForeignCollection
 * column, which Table keeps apart from its stored columns.
 */
package com.quariro.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field holding the child entities whose foreign column holds this entity's valueColumn
 * (empty: its id).
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ForeignCollection {

    String foreign();

    String valueColumn() default "";

    /**
     * Whether the children are saved and deleted with this entity.
     */
    boolean foreignAutoCreate() default false;
}
