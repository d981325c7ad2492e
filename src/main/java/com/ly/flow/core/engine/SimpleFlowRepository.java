/*
 * Declares lookups by id and saves for the engine's flow models. Nodes and edges are looked up
 * separately for templates and for instances. Each query takes one id, and each sync takes one
 * whole model and returns a boolean.
 */
package com.ly.flow.core.engine;

import com.ly.flow.core.model.base.SimpleFlowEdge;
import com.ly.flow.core.model.base.SimpleFlowHistory;
import com.ly.flow.core.model.base.SimpleFlowInstance;
import com.ly.flow.core.model.base.SimpleFlowNode;
import com.ly.flow.core.model.base.SimpleFlowNodeInstance;
import com.ly.flow.core.model.base.SimpleFlowTemplate;

/**
 * Storage used by the engine to load and save flow models.
 */
public interface SimpleFlowRepository {

    SimpleFlowInstance queryFlowInstance(String id);

    SimpleFlowTemplate queryFlowTemplate(String id);

    SimpleFlowHistory queryFlowHistory(String id);

    SimpleFlowNodeInstance queryFlowNodeInstance(String id);

    /**
     * Looks in instance nodes, unlike queryFlowTemplateNode; in the example "leave-1-node-apply"
     * is an instance node id and "apply" a template node id.
     */
    SimpleFlowNode queryFlowInstanceNode(String id);

    SimpleFlowNode queryFlowTemplateNode(String id);

    SimpleFlowEdge queryFlowInstanceEdge(String id);

    SimpleFlowEdge queryFlowTemplateEdge(String id);

    boolean syncFlowInstance(SimpleFlowInstance instance);

    boolean syncFlowTemplate(SimpleFlowTemplate template);

    boolean syncFlowHistory(SimpleFlowHistory history);

    boolean syncFlowNodeInstance(SimpleFlowNodeInstance nodeInstance);

    boolean syncFlowTemplateNode(SimpleFlowNode node);
}
