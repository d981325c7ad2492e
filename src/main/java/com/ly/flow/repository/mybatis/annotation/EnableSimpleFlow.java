/*
 * Applying this annotation to a configuration class imports FlowConfiguration, scans the
 * com.ly.flow.repository.mybatis.mapper package so its interfaces become MyBatis mapper beans, and
 * also turns on EnableMapperPlus.
 */
package com.ly.flow.repository.mybatis.annotation;

import com.ly.flow.repository.mybatis.config.FlowConfiguration;
import com.ly.mybatis.mapperservice.annotation.EnableMapperPlus;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.Import;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(FlowConfiguration.class)
@MapperScan(basePackages = "com.ly.flow.repository.mybatis.mapper")
@EnableMapperPlus
public @interface EnableSimpleFlow {
}
