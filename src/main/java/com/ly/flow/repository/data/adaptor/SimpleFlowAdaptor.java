/*
 * Copies flow data between read DTOs, engine models and write forms. The parse methods keep every
 * nested object, recursing through templates, node instances, nodes and the prevHistory chain. The
 * get methods produce flat forms: nested objects are dropped, and child edges and nodes receive
 * their owner's id instead. All copying goes through mapList and mapValues. Each call of these
 * returns a new ArrayList or LinkedHashMap but keeps the element objects themselves when the
 * mapper is identity. The class holds no state.
 */
package com.ly.flow.repository.data.adaptor;

import static java.util.function.Function.identity;

import com.ly.flow.core.model.base.SimpleFlowEdge;
import com.ly.flow.core.model.base.SimpleFlowHistory;
import com.ly.flow.core.model.base.SimpleFlowInstance;
import com.ly.flow.core.model.base.SimpleFlowNode;
import com.ly.flow.core.model.base.SimpleFlowNodeInstance;
import com.ly.flow.core.model.base.SimpleFlowTemplate;
import com.ly.flow.repository.data.form.FlowHistoryForm;
import com.ly.flow.repository.data.form.FlowInstanceEdgeForm;
import com.ly.flow.repository.data.form.FlowInstanceForm;
import com.ly.flow.repository.data.form.FlowInstanceNodeForm;
import com.ly.flow.repository.data.form.FlowNodeForm;
import com.ly.flow.repository.data.form.FlowNodeInstanceForm;
import com.ly.flow.repository.data.form.FlowTemplateEdgeForm;
import com.ly.flow.repository.data.form.FlowTemplateForm;
import com.ly.flow.repository.data.vo.FlowEdgeDto;
import com.ly.flow.repository.data.vo.FlowHistoryDto;
import com.ly.flow.repository.data.vo.FlowInstanceDto;
import com.ly.flow.repository.data.vo.FlowNodeDto;
import com.ly.flow.repository.data.vo.FlowNodeInstanceDto;
import com.ly.flow.repository.data.vo.FlowTemplateDto;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Converts repository DTOs into engine models and engine models into repository forms. Null
 * stays null, collections included; collections are copied, never shared.
 */
public final class SimpleFlowAdaptor {

    /**
     * Private, so the class is used only through its static methods.
     */
    private SimpleFlowAdaptor() {
    }

    // -------------------- DTO -> model --------------------------

    public static SimpleFlowTemplate parseTemplate(FlowTemplateDto dto) {
        // A null DTO yields null, so nested calls such as parseTemplate inside parseInstance can
        // pass absent parts straight through.
        if (dto == null) {
            return null;
        }
        SimpleFlowTemplate template = new SimpleFlowTemplate();
        template.setId(dto.getId());
        // Context values stay the same objects; only the map is new. The nodes map keeps its keys
        // as read, whatever each node's own id is.
        template.setContext(mapValues(dto.getContext(), identity()));
        template.setEdges(mapList(dto.getEdges(), SimpleFlowAdaptor::parseEdge));
        template.setNodes(mapValues(dto.getNodes(), SimpleFlowAdaptor::parseNode));
        return template;
    }

    public static SimpleFlowInstance parseInstance(FlowInstanceDto dto) {
        if (dto == null) {
            return null;
        }
        SimpleFlowInstance instance = new SimpleFlowInstance();
        instance.setId(dto.getId());
        instance.setTemplateId(dto.getTemplateId());
        // The nested template DTO is parsed as well. A null template leaves the template field
        // null, while templateId is still copied.
        instance.setTemplate(parseTemplate(dto.getTemplate()));
        instance.setContext(mapValues(dto.getContext(), identity()));
        instance.setHistories(mapList(dto.getHistories(), SimpleFlowAdaptor::parseHistory));
        instance.setNodes(mapValues(dto.getNodes(), SimpleFlowAdaptor::parseNode));
        instance.setEdges(mapList(dto.getEdges(), SimpleFlowAdaptor::parseEdge));
        instance.setNodeInstances(mapValues(dto.getNodeInstances(), SimpleFlowAdaptor::parseNodeInstance));
        instance.setCurrentNodeInstanceIds(mapList(dto.getCurrentNodeInstanceIds(), identity()));
        return instance;
    }

    public static SimpleFlowHistory parseHistory(FlowHistoryDto dto) {
        if (dto == null) {
            return null;
        }
        SimpleFlowHistory history = new SimpleFlowHistory();
        history.setId(dto.getId());
        history.setInstanceId(dto.getInstanceId());
        history.setPrevId(dto.getPrevId());
        history.setNodeInstanceId(dto.getNodeInstanceId());
        history.setResult(dto.getResult());
        history.setApprover(dto.getApprover());
        history.setFormData(mapValues(dto.getFormData(), identity()));
        history.setNodeInstance(parseNodeInstance(dto.getNodeInstance()));
        // Recurses along the prevHistory chain, one call per earlier record, and stops at the
        // first null prevHistory; each parsed record also gets its own parsed node instance.
        history.setPrevHistory(parseHistory(dto.getPrevHistory()));
        return history;
    }

    public static SimpleFlowNodeInstance parseNodeInstance(FlowNodeInstanceDto dto) {
        if (dto == null) {
            return null;
        }
        SimpleFlowNodeInstance nodeInstance = new SimpleFlowNodeInstance();
        nodeInstance.setId(dto.getId());
        nodeInstance.setNodeId(dto.getNodeId());
        // parseNode always builds a new object, so this node and the matching entry in an
        // instance's nodes map are separate copies.
        nodeInstance.setNode(parseNode(dto.getNode()));
        nodeInstance.setPrevNodeInstanceIds(mapList(dto.getPrevNodeInstanceIds(), identity()));
        nodeInstance.setFormData(mapValues(dto.getFormData(), identity()));
        // Both levels of approver -> form key -> value are copied, the outer map and each inner
        // map, while the form values stay the same objects. A null inner map stays null.
        nodeInstance.setLocalFormData(mapValues(dto.getLocalFormData(), data -> mapValues(data, identity())));
        nodeInstance.setApprovers(mapList(dto.getApprovers(), identity()));
        nodeInstance.setOriginApprovers(mapList(dto.getOriginApprovers(), identity()));
        return nodeInstance;
    }

    public static SimpleFlowNode parseNode(FlowNodeDto dto) {
        if (dto == null) {
            return null;
        }
        SimpleFlowNode node = new SimpleFlowNode();
        node.setId(dto.getId());
        node.setName(dto.getName());
        node.setAlias(dto.getAlias());
        node.setCandidate(dto.getCandidate());
        node.setType(dto.getType());
        // Both the class names and the resolved beans are carried over. The handler beans in the
        // list and the two selector beans are the same objects as in the DTO.
        node.setFlowHandlers(mapList(dto.getFlowHandlers(), identity()));
        node.setFlowSelector(dto.getFlowSelector());
        node.setFlowCandidateSelector(dto.getFlowCandidateSelector());
        node.setSimpleFlowHandlers(mapList(dto.getSimpleFlowHandlers(), identity()));
        node.setSimpleFlowSelector(dto.getSimpleFlowSelector());
        node.setSimpleFlowCandidateSelector(dto.getSimpleFlowCandidateSelector());
        return node;
    }

    public static SimpleFlowEdge parseEdge(FlowEdgeDto dto) {
        if (dto == null) {
            return null;
        }
        SimpleFlowEdge edge = new SimpleFlowEdge();
        edge.setId(dto.getId());
        edge.setStartId(dto.getStartId());
        edge.setNextId(dto.getNextId());
        edge.setType(dto.getType());
        // Start and next are parsed independently, so an edge whose two ends are the same node
        // gets two distinct node objects.
        edge.setStart(parseNode(dto.getStart()));
        edge.setNext(parseNode(dto.getNext()));
        return edge;
    }

    // -------------------- model -> form --------------------------

    public static FlowTemplateForm getTemplate(SimpleFlowTemplate template) {
        // Only id, context and edges reach the form. The template's nodes map has no field in
        // FlowTemplateForm and is dropped.
        if (template == null) {
            return null;
        }
        FlowTemplateForm form = new FlowTemplateForm();
        form.setId(template.getId());
        form.setContext(mapValues(template.getContext(), identity()));
        // Each edge form takes the template's id as its templateId. For example, template "leave"
        // with edge "apply-approve" gives an edge form with templateId "leave", startId "apply"
        // and nextId "approve".
        form.setEdges(mapList(template.getEdges(), edge -> getTemplateEdge(edge, template.getId())));
        return form;
    }

    /**
     * Flattens an instance. The nested template and each history's node instance and previous
     * history are not written, only the id fields that point to them.
     */
    public static FlowInstanceForm getInstance(SimpleFlowInstance instance) {
        if (instance == null) {
            return null;
        }
        FlowInstanceForm form = new FlowInstanceForm();
        form.setId(instance.getId());
        form.setTemplateId(instance.getTemplateId());
        form.setContext(mapValues(instance.getContext(), identity()));
        form.setHistories(mapList(instance.getHistories(), SimpleFlowAdaptor::getHistory));
        form.setEdges(mapList(instance.getEdges(), edge -> getInstanceEdge(edge, instance.getId())));
        // valuesOf drops the map keys, so each node form is known only by the node's own id. In
        // the example both the key and the id are "leave-1-node-apply". Forms follow the map's own
        // iteration order.
        form.setNodes(mapList(valuesOf(instance.getNodes()), node -> getInstanceNode(node, instance.getId())));
        // Each node instance form likewise keeps only the value's own id. The parsed node inside
        // is not written; only nodeId is.
        form.setNodeInstances(mapList(valuesOf(instance.getNodeInstances()), SimpleFlowAdaptor::getNodeInstance));
        form.setCurrentNodeInstanceIds(mapList(instance.getCurrentNodeInstanceIds(), identity()));
        return form;
    }

    /**
     * Writes the scalar fields and a copy of formData. The nested nodeInstance and prevHistory are
     * represented only by nodeInstanceId and prevId.
     */
    public static FlowHistoryForm getHistory(SimpleFlowHistory history) {
        if (history == null) {
            return null;
        }
        FlowHistoryForm form = new FlowHistoryForm();
        form.setId(history.getId());
        form.setInstanceId(history.getInstanceId());
        form.setPrevId(history.getPrevId());
        form.setNodeInstanceId(history.getNodeInstanceId());
        form.setResult(history.getResult());
        form.setApprover(history.getApprover());
        form.setFormData(mapValues(history.getFormData(), identity()));
        return form;
    }

    public static FlowNodeInstanceForm getNodeInstance(SimpleFlowNodeInstance nodeInstance) {
        if (nodeInstance == null) {
            return null;
        }
        FlowNodeInstanceForm form = new FlowNodeInstanceForm();
        form.setId(nodeInstance.getId());
        form.setNodeId(nodeInstance.getNodeId());
        form.setPrevNodeInstanceIds(mapList(nodeInstance.getPrevNodeInstanceIds(), identity()));
        form.setFormData(mapValues(nodeInstance.getFormData(), identity()));
        // The same two-level copy as in parseNodeInstance, so the form never shares a map with the
        // model.
        form.setLocalFormData(mapValues(nodeInstance.getLocalFormData(), data -> mapValues(data, identity())));
        form.setApprovers(mapList(nodeInstance.getApprovers(), identity()));
        form.setOriginApprovers(mapList(nodeInstance.getOriginApprovers(), identity()));
        return form;
    }

    /**
     * The null check sits here because fillNode dereferences node without one.
     */
    public static FlowNodeForm getNode(SimpleFlowNode node) {
        return node == null ? null : fillNode(new FlowNodeForm(), node);
    }

    // -------------------- helpers --------------------------

    private static FlowInstanceNodeForm getInstanceNode(SimpleFlowNode node, String instanceId) {
        if (node == null) {
            return null;
        }
        // fillNode returns the subtype, so instanceId can be set without a cast. That owner id
        // comes from the instance, not from the node.
        FlowInstanceNodeForm form = fillNode(new FlowInstanceNodeForm(), node);
        form.setInstanceId(instanceId);
        return form;
    }

    /**
     * Shared by getNode and getInstanceNode. Only class names are written, since the node's
     * resolved handler and selector beans have no form field. The node must be non-null.
     */
    private static <F extends FlowNodeForm> F fillNode(F form, SimpleFlowNode node) {
        form.setId(node.getId());
        form.setName(node.getName());
        form.setAlias(node.getAlias());
        form.setCandidate(node.getCandidate());
        form.setType(node.getType());
        // The model's flowHandlers, flowSelector and flowCandidateSelector are renamed to the
        // form's Class-suffixed fields.
        form.setFlowHandlerClasses(mapList(node.getFlowHandlers(), identity()));
        form.setFlowSelectorClass(node.getFlowSelector());
        form.setFlowCandidateSelectorClass(node.getFlowCandidateSelector());
        return form;
    }

    /**
     * templateId comes from the caller, not from the edge. The edge's nested start and next nodes
     * are not written, only their ids.
     */
    private static FlowTemplateEdgeForm getTemplateEdge(SimpleFlowEdge edge, String templateId) {
        if (edge == null) {
            return null;
        }
        FlowTemplateEdgeForm form = new FlowTemplateEdgeForm();
        form.setId(edge.getId());
        form.setTemplateId(templateId);
        form.setStartId(edge.getStartId());
        form.setNextId(edge.getNextId());
        form.setType(edge.getType());
        return form;
    }

    /**
     * Same as getTemplateEdge, but keyed to the owning instance's id.
     */
    private static FlowInstanceEdgeForm getInstanceEdge(SimpleFlowEdge edge, String instanceId) {
        if (edge == null) {
            return null;
        }
        FlowInstanceEdgeForm form = new FlowInstanceEdgeForm();
        form.setId(edge.getId());
        form.setInstanceId(instanceId);
        form.setStartId(edge.getStartId());
        form.setNextId(edge.getNextId());
        form.setType(edge.getType());
        return form;
    }

    /**
     * Returns the map's live values view. Callers pass it straight to mapList, so the view is
     * copied at once and not kept.
     */
    private static <A> Collection<A> valuesOf(Map<String, A> source) {
        return source == null ? null : source.values();
    }

    /**
     * Keeps size and order: one output element per source element, in iteration order. Null
     * elements go to the mapper, and every mapper used here returns null for them. Example: edges
     * [e1, null] give [form(e1), null].
     */
    private static <A, B> List<B> mapList(Collection<A> source, Function<A, B> mapper) {
        if (source == null) {
            return null;
        }
        // Presized to the source size, since exactly one element is added per source element.
        List<B> target = new ArrayList<>(source.size());
        for (A item : source) {
            target.add(mapper.apply(item));
        }
        return target;
    }

    /**
     * Keys are copied unchanged into a LinkedHashMap, which keeps the source's iteration order. A
     * null value is handed to the mapper, which here returns null, so the key stays with a null
     * value.
     */
    private static <A, B> Map<String, B> mapValues(Map<String, A> source, Function<A, B> mapper) {
        if (source == null) {
            return null;
        }
        Map<String, B> target = new LinkedHashMap<>();
        for (Map.Entry<String, A> entry : source.entrySet()) {
            target.put(entry.getKey(), mapper.apply(entry.getValue()));
        }
        return target;
    }
}
