package com.zensavia.music.utils.json.parser;

import java.lang.annotation.Documented;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 实体类字段解析
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonMapping {

	/**
	 * Values for type(). TYPE_COLLECTION goes with genericType, which names the collection's
	 * element type.
	 */
	public final static int TYPE_OBJECT = 1;

	public final static int TYPE_COLLECTION = 2;

	/**
	 * Tag path in json.
	 */
	String tagPath();

	String dateFormat() default "yyyy/MM/dd HH:mm:ss";

	/**
	 * Generic type are used when type is Collection type.
	 * It means the generic type of collection.
	 */
	String genericType() default "";

	String trueValue() default "true||1";

	String keyPath() default "";

	int type() default TYPE_OBJECT;

}
