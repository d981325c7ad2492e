package com.ly.flow.repository.data.vo;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * A flow template as read from storage, with its context, edges and nodes by id.
 */
@Data
public class FlowTemplateDto {

    private String id;

    private Map<String, Object> context;

    private List<FlowEdgeDto> edges;

    /**
     * Keys and order are kept in the model's copy.
     */
    private Map<String, FlowNodeDto> nodes;

}
