package com.ly.flow.repository.data.form;

import lombok.Data;

/**
 * Write form of an instance edge.
 */
@Data
public class FlowInstanceEdgeForm {

    private String id;

    /**
     * Set from the owning instance's id, not carried on the edge.
     */
    private String instanceId;

    private String startId;

    private String nextId;

    private String type;

}
