package com.ly.flow.repository.mybatis;

import com.ly.flow.core.engine.SimpleFlowConfiguration;
import com.ly.flow.core.handler.interfaces.SimpleFlowCandidateSelector;
import com.ly.flow.core.handler.interfaces.SimpleFlowHandler;
import com.ly.flow.core.handler.interfaces.SimpleFlowSelector;
import com.ly.flow.repository.mybatis.annotation.EnableSimpleFlow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.core.annotation.Order;

/**
 * The application of the tests: the flow beans on the in-memory H2 database of application.properties,
 * with the handler, selector and candidate selector that the tests' nodes name, and two configurations
 * that record the engine they were applied to.
 */
@SpringBootApplication
@EnableSimpleFlow
public class FlowTestApplication {

    /**
     * Static so the tests can read which engine each configuration was applied to, in the order
     * applied.
     */
    static final List<Map.Entry<String, Object>> APPLIED = new ArrayList<>();

    /**
     * These compile with empty bodies, so every method of these interfaces has a default. The
     * tests only check that nodes resolve to these beans.
     */
    public static class Handler implements SimpleFlowHandler {
    }

    public static class Selector implements SimpleFlowSelector {
    }

    public static class CandidateSelector implements SimpleFlowCandidateSelector {
    }

    @Bean
    public Handler handler() {
        return new Handler();
    }

    @Bean
    public Selector selector() {
        return new Selector();
    }

    @Bean
    public CandidateSelector candidateSelector() {
        return new CandidateSelector();
    }

    @Bean
    @Order(2)
    public SimpleFlowConfiguration secondConfiguration() {
        return engine -> APPLIED.add(Map.entry("second", engine));
    }

    @Bean
    @Order(1)
    public SimpleFlowConfiguration firstConfiguration() {
        return engine -> APPLIED.add(Map.entry("first", engine));
    }
}
