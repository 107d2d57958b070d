// Stand-in for xUtils 2.x @Id: marks the field holding an entity's id (primary key) column for DbUtils.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {

    /**
     * Name of the id column; when empty the field name is used.
     */
    String column() default "";
}
