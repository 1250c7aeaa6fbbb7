/*
 * Runtime annotation for fields or types holding a display name; GetMessageImpl reads it by
 * reflection to label BugMsgVo fields.
 */
package com.garvitia.webservice.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Alias {
    /**
     获得注解定义的别名。

     @return 表别名。
     */
    public String displayName() default "";
}
