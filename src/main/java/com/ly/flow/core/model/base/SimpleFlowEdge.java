package com.ly.flow.core.model.base;

import lombok.Data;

/**
 * A flow edge of the engine, with its start and next nodes.
 */
@Data
public class SimpleFlowEdge {

    private String id;

    private String startId;

    private String nextId;

    private String type;

    /**
     * Filled only on read. Saving keeps just startId and nextId.
     */
    private SimpleFlowNode start;

    private SimpleFlowNode next;

}
