package com.ly.flow.repository.data.form;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Write form of a flow template. A null collection leaves the stored rows unchanged.
 */
@Data
public class FlowTemplateForm {

    private String id;

    private Map<String, Object> context;

    /**
     * Edges only; template nodes are written on their own.
     */
    private List<FlowTemplateEdgeForm> edges;

}
