package com.ly.flow.repository.data.vo;

import lombok.Data;

/**
 * A flow edge as read from storage, with its start and next nodes.
 */
@Data
public class FlowEdgeDto {

    private String id;

    private String startId;

    private String nextId;

    private String type;

    /**
     * Parsed into a new node for each edge, even when edges share a node.
     */
    private FlowNodeDto start;

    private FlowNodeDto next;

}
