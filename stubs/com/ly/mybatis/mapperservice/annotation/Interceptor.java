package com.ly.mybatis.mapperservice.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the maker's mapper-service library (com.ly.mybatis.mapperservice), which no registry
 * serves. Marks a bean as the hooks of the entity {@link #value()}: its public beforeInsertOrUpdate… and
 * postInsertOrUpdate…(form, entity) methods run around a save of a form, as insert and update allow, and
 * with inject its public inject…(Collection&lt;Dto&gt;) methods fill the DTOs read from that entity's rows,
 * those named in injectOrder first. Several interceptors of one entity run in their @Order.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Interceptor {

    Class<?> value();

    boolean insert() default false;

    boolean update() default false;

    boolean inject() default false;

    String[] injectOrder() default {};
}
