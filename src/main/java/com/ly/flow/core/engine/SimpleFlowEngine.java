package com.ly.flow.core.engine;

/**
 * The flow engine, backed by a repository.
 */
public class SimpleFlowEngine {

    /**
     * Set once in the constructor. The engine holds no other state.
     */
    private final SimpleFlowRepository repository;

    public SimpleFlowEngine(SimpleFlowRepository repository) {
        this.repository = repository;
    }

    public SimpleFlowRepository getRepository() {
        return repository;
    }
}
