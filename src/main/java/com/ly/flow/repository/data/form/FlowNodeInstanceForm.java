package com.ly.flow.repository.data.form;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Write form of a node instance. A null collection leaves the stored rows unchanged.
 */
@Data
public class FlowNodeInstanceForm {

    private String id;

    /**
     * Only the node id is written. The node object on the model is dropped.
     */
    private String nodeId;

    private List<String> prevNodeInstanceIds;

    private Map<String, Object> formData;

    /**
     * approver -> form key -> value
     */
    private Map<String, Map<String, Object>> localFormData;

    private List<String> approvers;

    private List<String> originApprovers;

}
