package com.ly.flow.core.model.base;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A node instance of the engine, with its node, form data and approvers.
 */
@Data
public class SimpleFlowNodeInstance {

    private String id;

    private String nodeId;

    /**
     * Read-side only. Saving keeps nodeId and drops this node object.
     */
    private SimpleFlowNode node;

    private List<String> prevNodeInstanceIds;

    private Map<String, Object> formData;

    /**
     * approver -> form key -> value
     */
    private Map<String, Map<String, Object>> localFormData;

    private List<String> approvers;

    private List<String> originApprovers;

}
