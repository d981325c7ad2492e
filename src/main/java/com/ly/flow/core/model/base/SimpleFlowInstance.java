package com.ly.flow.core.model.base;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A running flow instance of the engine, with its template, histories, nodes, edges and node
 * instances.
 */
@Data
public class SimpleFlowInstance {

    private String id;

    private String templateId;

    private SimpleFlowTemplate template;

    private Map<String, Object> context;

    private List<SimpleFlowHistory> histories;

    /**
     * Only the values are saved, so a key that differs from its node's id is lost.
     */
    private Map<String, SimpleFlowNode> nodes;

    private List<SimpleFlowEdge> edges;

    private Map<String, SimpleFlowNodeInstance> nodeInstances;

    private List<String> currentNodeInstanceIds;

}
