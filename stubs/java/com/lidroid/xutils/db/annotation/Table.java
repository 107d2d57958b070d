// Stand-in for xUtils 2.x @Table: names the table an entity class is stored in for DbUtils.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

    /**
     * Table name; when empty the entity's full class name with '.' replaced by '_' is used.
     */
    String name() default "";
}
