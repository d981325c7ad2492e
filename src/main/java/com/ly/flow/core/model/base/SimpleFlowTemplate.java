package com.ly.flow.core.model.base;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A flow template of the engine, with its context, edges and nodes by id.
 */
@Data
public class SimpleFlowTemplate {

    private String id;

    private Map<String, Object> context;

    private List<SimpleFlowEdge> edges;

    /**
     * Not part of the template write form; nodes are saved one by one.
     */
    private Map<String, SimpleFlowNode> nodes;

}
