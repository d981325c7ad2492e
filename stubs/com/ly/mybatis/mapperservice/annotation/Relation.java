package com.ly.mybatis.mapperservice.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the maker's mapper-service library (com.ly.mybatis.mapperservice), which no registry
 * serves. Names the properties that identify a row of a link or child table, so that a row saved
 * without an id updates the stored row with the same values in them.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Relation {

    String[] indexes();
}
