package com.ly.flow.repository.data.vo;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A node instance as read from storage, with its node, form data and approvers.
 */
@Data
public class FlowNodeInstanceDto {

    private String id;

    private String nodeId;

    /**
     * Parsed into a new node object; null stays null.
     */
    private FlowNodeDto node;

    private List<String> prevNodeInstanceIds;

    private Map<String, Object> formData;

    /**
     * approver -> form key -> value
     */
    private Map<String, Map<String, Object>> localFormData;

    private List<String> approvers;

    private List<String> originApprovers;

}
