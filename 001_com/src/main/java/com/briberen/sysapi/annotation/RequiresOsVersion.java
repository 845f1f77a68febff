/*
 * Marker annotation with no elements for methods and fields, kept in class files but not visible
 * through runtime reflection.
 */
package com.briberen.sysapi.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.FIELD})
public @interface RequiresOsVersion {
}
