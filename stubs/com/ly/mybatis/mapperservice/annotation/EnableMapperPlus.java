package com.ly.mybatis.mapperservice.annotation;

import com.ly.mybatis.mapperservice.service.join.SpringUtil;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Stand-in for the maker's mapper-service library (com.ly.mybatis.mapperservice), which no registry
 * serves: turns the support on by registering SpringUtil, which finds the interceptors in the context.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(SpringUtil.class)
public @interface EnableMapperPlus {
}
