package com.ly.flow.core.engine;

/**
 * Callback that configures the engine after it is created.
 */
public interface SimpleFlowConfiguration {

    /**
     * Gets the engine after construction, with its repository already set.
     */
    void config(SimpleFlowEngine engine);
}
