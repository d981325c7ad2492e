package com.ly.flow.repository.data.form;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Write form of a flow instance. A null collection leaves the stored rows unchanged.
 */
@Data
public class FlowInstanceForm {

    private String id;

    private String templateId;

    private Map<String, Object> context;

    private List<FlowHistoryForm> histories;

    private List<FlowInstanceEdgeForm> edges;

    /**
     * Built from the model's node map values. The map keys are not kept; each node's id stands in
     * for them.
     */
    private List<FlowInstanceNodeForm> nodes;

    private List<FlowNodeInstanceForm> nodeInstances;

    private List<String> currentNodeInstanceIds;

}
