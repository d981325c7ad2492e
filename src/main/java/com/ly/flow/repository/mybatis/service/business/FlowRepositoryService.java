/*
 * Implements SimpleFlowRepository by loading and saving flow templates, instances, histories,
 * nodes and edges through the static SpringUtil calls, with SimpleFlowAdaptor converting between
 * stored shapes and core models. Each query fetches one record by id with SpringUtil.detail, then
 * uses Result.getOrException so a failed lookup surfaces as the supplied RuntimeException. Node
 * and edge queries read the raw entity and copy its fields into FlowNodeDto or FlowEdgeDto by hand
 * before parsing. Each sync method turns a model into a form through the adaptor, writes it with
 * insertOrUpdateForm, and reports the outcome as a boolean. The class has no fields, so no call
 * depends on an earlier one.
 */
package com.ly.flow.repository.mybatis.service.business;

import cn.hutool.core.convert.Convert;

import com.ly.flow.core.engine.SimpleFlowRepository;
import com.ly.flow.core.model.base.SimpleFlowEdge;
import com.ly.flow.core.model.base.SimpleFlowHistory;
import com.ly.flow.core.model.base.SimpleFlowInstance;
import com.ly.flow.core.model.base.SimpleFlowNode;
import com.ly.flow.core.model.base.SimpleFlowNodeInstance;
import com.ly.flow.core.model.base.SimpleFlowTemplate;
import com.ly.flow.repository.data.adaptor.SimpleFlowAdaptor;
import com.ly.flow.repository.data.form.FlowHistoryForm;
import com.ly.flow.repository.data.form.FlowInstanceForm;
import com.ly.flow.repository.data.form.FlowNodeForm;
import com.ly.flow.repository.data.form.FlowNodeInstanceForm;
import com.ly.flow.repository.data.form.FlowTemplateForm;
import com.ly.flow.repository.data.vo.FlowEdgeDto;
import com.ly.flow.repository.data.vo.FlowHistoryDto;
import com.ly.flow.repository.data.vo.FlowInstanceDto;
import com.ly.flow.repository.data.vo.FlowNodeDto;
import com.ly.flow.repository.data.vo.FlowNodeInstanceDto;
import com.ly.flow.repository.data.vo.FlowTemplateDto;
import com.ly.flow.repository.mybatis.model.entity.FlowHistoryEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceEdgeEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceNodeEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeInstanceEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowTemplateEdgeEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowTemplateEntity;
import com.ly.mybatis.mapperservice.model.Result;
import com.ly.mybatis.mapperservice.service.join.SpringUtil;

import java.util.ArrayList;
import java.util.Optional;

public class FlowRepositoryService implements SimpleFlowRepository {
    @Override
    public SimpleFlowInstance queryFlowInstance(String id) {
        // The entity class picks the table, while the result is typed as the DTO that
        // parseInstance takes, so no manual copying is needed here.
        Result<FlowInstanceDto> result = SpringUtil.detail(FlowInstanceEntity.class, id);
        FlowInstanceDto instanceVo = result.getOrException(() -> new RuntimeException("查询流程实例失败"));
        return SimpleFlowAdaptor.parseInstance(instanceVo);
    }

    @Override
    public SimpleFlowTemplate queryFlowTemplate(String id) {
        Result<FlowTemplateDto> result = SpringUtil.detail(FlowTemplateEntity.class, id);
        FlowTemplateDto templateVo = result.getOrException(() -> new RuntimeException("查询模板失败"));
        return SimpleFlowAdaptor.parseTemplate(templateVo);
    }

    @Override
    public SimpleFlowHistory queryFlowHistory(String id) {
        Result<FlowHistoryDto> result = SpringUtil.detail(FlowHistoryEntity.class, id);
        FlowHistoryDto historyVo = result.getOrException(() -> new RuntimeException("查询流程历史失败"));
        return SimpleFlowAdaptor.parseHistory(historyVo);
    }

    @Override
    public SimpleFlowNodeInstance queryFlowNodeInstance(String id) {
        Result<FlowNodeInstanceDto> result = SpringUtil.detail(FlowNodeInstanceEntity.class, id);
        FlowNodeInstanceDto nodeInstanceVo = result.getOrException(() -> new RuntimeException("查询流程节点实例失败"));
        return SimpleFlowAdaptor.parseNodeInstance(nodeInstanceVo);
    }

    @Override
    public SimpleFlowNode queryFlowInstanceNode(String id) {
        // Unlike the instance and template lookups, this result is typed as the entity itself, so
        // the fields below are copied into a DTO by hand.
        Result<FlowInstanceNodeEntity> result = SpringUtil.detail(FlowInstanceNodeEntity.class, id);
        FlowInstanceNodeEntity nodeEntity = result.getOrException(() -> new RuntimeException("查询流程实例节点失败"));
        FlowNodeDto flowNodeVo = new FlowNodeDto();
        flowNodeVo.setId(nodeEntity.getId());
        flowNodeVo.setName(nodeEntity.getName());
        flowNodeVo.setAlias(nodeEntity.getAlias());
        // Candidate, selector and type values pass through unchanged; only the handlers column is
        // reshaped into a list.
        flowNodeVo.setCandidate(nodeEntity.getCandidate());
        // A null handlers column becomes an empty list, so the parsed node never carries null
        // handlers.
        flowNodeVo.setFlowHandlers(Optional.ofNullable(nodeEntity.getFlowHandlers()).map(s -> Convert.toList(String.class, s)).orElseGet(ArrayList::new));
        flowNodeVo.setFlowSelector(nodeEntity.getFlowSelector());
        flowNodeVo.setFlowCandidateSelector(nodeEntity.getFlowCandidateSelector());
        flowNodeVo.setType(nodeEntity.getType());
        // Instance nodes and template nodes end up in the same FlowNodeDto shape, so both go
        // through parseNode.
        return SimpleFlowAdaptor.parseNode(flowNodeVo);
    }

    @Override
    public SimpleFlowNode queryFlowTemplateNode(String id) {
        // The template-node table is read here, but the copying matches queryFlowInstanceNode
        // field for field; a column added to one mapping has to be added to the other.
        Result<FlowNodeEntity> result = SpringUtil.detail(FlowNodeEntity.class, id);
        FlowNodeEntity nodeEntity = result.getOrException(() -> new RuntimeException("查询模板节点失败"));
        FlowNodeDto flowNodeVo = new FlowNodeDto();
        flowNodeVo.setId(nodeEntity.getId());
        flowNodeVo.setName(nodeEntity.getName());
        flowNodeVo.setAlias(nodeEntity.getAlias());
        flowNodeVo.setCandidate(nodeEntity.getCandidate());
        // Same rule as for instance nodes: a null handlers value becomes a new empty list, and
        // otherwise the stored value is converted with Hutool Convert.toList.
        flowNodeVo.setFlowHandlers(Optional.ofNullable(nodeEntity.getFlowHandlers()).map(s -> Convert.toList(String.class, s)).orElseGet(ArrayList::new));
        flowNodeVo.setFlowSelector(nodeEntity.getFlowSelector());
        flowNodeVo.setFlowCandidateSelector(nodeEntity.getFlowCandidateSelector());
        flowNodeVo.setType(nodeEntity.getType());
        return SimpleFlowAdaptor.parseNode(flowNodeVo);
    }

    @Override
    public SimpleFlowEdge queryFlowInstanceEdge(String id) {
        Result<FlowInstanceEdgeEntity> result = SpringUtil.detail(FlowInstanceEdgeEntity.class, id);
        FlowInstanceEdgeEntity edgeEntity = result.getOrException(() -> new RuntimeException("查询流程实例边失败"));
        // Only id, startId, nextId and type reach the edge DTO; any other column on the entity is
        // left behind.
        FlowEdgeDto edgeVo = new FlowEdgeDto();
        edgeVo.setId(edgeEntity.getId());
        edgeVo.setStartId(edgeEntity.getStartId());
        edgeVo.setNextId(edgeEntity.getNextId());
        edgeVo.setType(edgeEntity.getType());
        return SimpleFlowAdaptor.parseEdge(edgeVo);
    }

    @Override
    public SimpleFlowEdge queryFlowTemplateEdge(String id) {
        Result<FlowTemplateEdgeEntity> result = SpringUtil.detail(FlowTemplateEdgeEntity.class, id);
        FlowTemplateEdgeEntity edgeEntity = result.getOrException(() -> new RuntimeException("查询模板边失败"));
        // Template edges use the same four-field copy as instance edges, so both parse through
        // parseEdge.
        FlowEdgeDto edgeVo = new FlowEdgeDto();
        edgeVo.setId(edgeEntity.getId());
        edgeVo.setStartId(edgeEntity.getStartId());
        edgeVo.setNextId(edgeEntity.getNextId());
        edgeVo.setType(edgeEntity.getType());
        return SimpleFlowAdaptor.parseEdge(edgeVo);
    }


    @Override
    public boolean syncFlowInstance(SimpleFlowInstance instance) {
        // The adaptor builds the form from the model; that form alone decides which columns are
        // written.
        FlowInstanceForm instanceForm = SimpleFlowAdaptor.getInstance(instance);
        Result<FlowInstanceEntity> result = SpringUtil.insertOrUpdateForm(instanceForm);
        // A failed write returns false instead of throwing, unlike the query methods, so callers
        // must check the result.
        return result.isSuccess();
    }

    @Override
    public boolean syncFlowTemplate(SimpleFlowTemplate template) {
        FlowTemplateForm templateForm = SimpleFlowAdaptor.getTemplate(template);
        // The template row is written on its own here; nothing in this method writes its nodes or
        // edges.
        Result<FlowTemplateEntity> result = SpringUtil.insertOrUpdateForm(templateForm);
        return result.isSuccess();
    }

    @Override
    public boolean syncFlowHistory(SimpleFlowHistory history) {
        FlowHistoryForm historyForm = SimpleFlowAdaptor.getHistory(history);
        // Same pattern: form from the adaptor, write through SpringUtil, success flag returned.
        Result<FlowHistoryEntity> result = SpringUtil.insertOrUpdateForm(historyForm);
        return result.isSuccess();
    }

    @Override
    public boolean syncFlowNodeInstance(SimpleFlowNodeInstance nodeInstance) {
        FlowNodeInstanceForm nodeInstanceForm = SimpleFlowAdaptor.getNodeInstance(nodeInstance);
        // The node instance is written as a single record, with the outcome reported only through
        // the boolean.
        Result<FlowNodeInstanceEntity> result = SpringUtil.insertOrUpdateForm(nodeInstanceForm);
        return result.isSuccess();
    }

    /**
     * There is no instance-node or edge counterpart here: edges and instance nodes are written
     * with the template or instance that holds them.
     */
    @Override
    public boolean syncFlowTemplateNode(SimpleFlowNode node) {
        // The adaptor's node form is written into the template-node entity table, the one
        // queryFlowTemplateNode reads.
        FlowNodeForm nodeForm = SimpleFlowAdaptor.getNode(node);
        Result<FlowNodeEntity> result = SpringUtil.insertOrUpdateForm(nodeForm);
        // As with the other sync methods, a write failure shows up only as a false result.
        return result.isSuccess();

    }
}
