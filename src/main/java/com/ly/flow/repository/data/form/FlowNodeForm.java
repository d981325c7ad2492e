/*
 * Node form with handler and selector class names only and no resolved beans; FlowInstanceNodeForm
 * adds the owning instanceId.
 */
package com.ly.flow.repository.data.form;

import java.util.List;

import lombok.Data;

/**
 * Write form of a template node.
 */
@Data
public class FlowNodeForm {

    private String id;

    private String name;

    private String alias;

    private String candidate;

    private String type;

    /**
     * Filled from the model's flowHandlers list by SimpleFlowAdaptor.fillNode.
     */
    private List<String> flowHandlerClasses;

    private String flowSelectorClass;

    private String flowCandidateSelectorClass;

}
