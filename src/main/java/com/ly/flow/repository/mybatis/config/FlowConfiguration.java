/*
 * Spring configuration that wires the flow engine to a MyBatis-backed store. flowRepository
 * supplies a FlowRepositoryService as the SimpleFlowRepository, and flowEngine builds a
 * SimpleFlowEngine on whichever repository bean is present, then hands it to every
 * SimpleFlowConfiguration bean for adjustment. The mapper-service beans are registered alongside
 * for the repository layer to use.
 */
package com.ly.flow.repository.mybatis.config;

import com.ly.flow.core.engine.SimpleFlowConfiguration;
import com.ly.flow.core.engine.SimpleFlowEngine;
import com.ly.flow.core.engine.SimpleFlowRepository;
import com.ly.flow.repository.mybatis.service.business.FlowRepositoryService;
import com.ly.flow.repository.mybatis.service.mapperservice.FlowHistoryMapperService;
import com.ly.flow.repository.mybatis.service.mapperservice.FlowInstanceMapperService;
import com.ly.flow.repository.mybatis.service.mapperservice.FlowInstanceNodeMapperService;
import com.ly.flow.repository.mybatis.service.mapperservice.FlowNodeInstanceMapperService;
import com.ly.flow.repository.mybatis.service.mapperservice.FlowNodeMapperService;
import com.ly.flow.repository.mybatis.service.mapperservice.FlowTemplateMapperService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FlowConfiguration {

    /**
     * Backs off when the application already defines a SimpleFlowRepository, so a custom store
     * replaces FlowRepositoryService.
     */
    @ConditionalOnMissingBean
    @Bean
    public SimpleFlowRepository flowRepository() {
        return new FlowRepositoryService();
    }

    @ConditionalOnMissingBean
    @Bean
    public SimpleFlowEngine flowEngine(SimpleFlowRepository repository, @Autowired(required = false) List<SimpleFlowConfiguration> configurationList) {
        final SimpleFlowEngine simpleFlowEngine = new SimpleFlowEngine(repository);
        // Without this guard an application with no SimpleFlowConfiguration beans would fail with
        // a NullPointerException here.
        if (configurationList != null) {
            for (SimpleFlowConfiguration configuration : configurationList) {
                // Configurations run in list order, each seeing the changes made by the ones
                // before it, all before the engine is exposed.
                configuration.config(simpleFlowEngine);
            }
        }
        return simpleFlowEngine;
    }

    /**
     * Unlike the two beans above, these mapper services are registered unconditionally.
     */
    @Bean
    public FlowHistoryMapperService flowHistoryMapperService() {
        return new FlowHistoryMapperService();
    }

    @Bean
    public FlowInstanceMapperService flowInstanceMapperService() {
        return new FlowInstanceMapperService();
    }

    @Bean
    public FlowInstanceNodeMapperService flowInstanceNodeMapperService() {
        return new FlowInstanceNodeMapperService();
    }

    @Bean
    public FlowNodeInstanceMapperService flowNodeInstanceMapperService() {
        return new FlowNodeInstanceMapperService();
    }

    @Bean
    public FlowNodeMapperService flowNodeMapperService() {
        return new FlowNodeMapperService();
    }

    @Bean
    public FlowTemplateMapperService flowTemplateMapperService() {
        return new FlowTemplateMapperService();
    }

}
