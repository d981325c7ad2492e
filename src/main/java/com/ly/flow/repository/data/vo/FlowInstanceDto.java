package com.ly.flow.repository.data.vo;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A flow instance as read from storage, with its template, histories, nodes, edges and node
 * instances.
 */
@Data
public class FlowInstanceDto {

    private String id;

    private String templateId;

    /**
     * Parsed on its own; nothing checks that its id matches templateId.
     */
    private FlowTemplateDto template;

    private Map<String, Object> context;

    private List<FlowHistoryDto> histories;

    /**
     * Keys and order are kept in the model's copy.
     */
    private Map<String, FlowNodeDto> nodes;

    private List<FlowEdgeDto> edges;

    private Map<String, FlowNodeInstanceDto> nodeInstances;

    private List<String> currentNodeInstanceIds;

}
