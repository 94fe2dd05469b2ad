// Stand-in for Butterfly Persistence (com.jenkov.db): names the table a class is read from.
package com.jenkov.db.itf.mapping;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AClassMapping {

	String tableName() default "";
}
