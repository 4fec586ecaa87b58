/*
 * Marks a field with a required text value; runtime retention lets reflection read it, and it
 * applies only to fields.
 */
package com.quanetia.patch.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Description: 字段说明，Colors.createFile 通过反射写入主题模板
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Comment {

    String value();
}
