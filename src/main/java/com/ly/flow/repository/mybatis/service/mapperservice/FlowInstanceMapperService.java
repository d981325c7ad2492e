/*
 * Writes and reads the child data of a flow instance, always keyed by the saved instance entity's
 * id. Histories, edges and nodes are written by stamping that id on each child form and
 * batch-saving the forms without deleting anything. Context, node-instance links and
 * current-node-instance links first have their stale rows deleted, then the current set is saved.
 * The inject methods fill instance DTOs from these tables. injectEdges reads the nodes map that
 * injectNodes builds, and the annotation's injectOrder lists injectNodes before injectEdges.
 * Context values are stored as JSON plus a class name and rebuilt from both.
 */
package com.ly.flow.repository.mybatis.service.mapperservice;

import cn.hutool.core.convert.Convert;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.repository.IRepository;
import com.ly.flow.core.handler.interfaces.SimpleFlowCandidateSelector;
import com.ly.flow.core.handler.interfaces.SimpleFlowHandler;
import com.ly.flow.core.handler.interfaces.SimpleFlowSelector;
import com.ly.flow.repository.data.form.FlowInstanceForm;
import com.ly.flow.repository.data.form.FlowNodeInstanceForm;
import com.ly.flow.repository.data.vo.FlowEdgeDto;
import com.ly.flow.repository.data.vo.FlowHistoryDto;
import com.ly.flow.repository.data.vo.FlowInstanceDto;
import com.ly.flow.repository.data.vo.FlowNodeDto;
import com.ly.flow.repository.data.vo.FlowNodeInstanceDto;
import com.ly.flow.repository.data.vo.FlowTemplateDto;
import com.ly.flow.repository.mybatis.model.entity.FlowHistoryEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceContextEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceCurrentNodeInstanceEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceEdgeEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceNodeEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceNodeInstanceEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeInstanceEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowTemplateEntity;
import com.ly.flow.repository.mybatis.util.JsonUtil;
import com.ly.mybatis.mapperservice.annotation.Interceptor;
import com.ly.mybatis.mapperservice.service.join.Inject;
import com.ly.mybatis.mapperservice.service.join.SpringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

/**
 * 流程实例拦截处理
 */
@Interceptor(value = FlowInstanceEntity.class, insert = true, update = true, inject = true,
        injectOrder = {"injectNodeInstances", "injectCurrentNodeInstanceIds", "injectNodes", "injectEdges"})
@Order(Ordered.HIGHEST_PRECEDENCE)
public class FlowInstanceMapperService {

    // -------------------- insertOrUpdate --------------------------

    // insert或update:context
    public void postInsertOrUpdateContext(FlowInstanceForm form, FlowInstanceEntity entity) {
        // A null context keeps the stored rows. An empty one deletes all of them, because notIn is
        // only added for a non-empty key set. For example, stored keys x, y with incoming {y}
        // deletes x.
        if (form.getContext() != null) {
            LambdaUpdateWrapper<FlowInstanceContextEntity> wrapper = new LambdaUpdateWrapper<>();
            wrapper.eq(FlowInstanceContextEntity::getInstanceId, entity.getId());
            if (!form.getContext().isEmpty()) {
                wrapper.notIn(FlowInstanceContextEntity::getContextKey, form.getContext().keySet());
            }
            // 删除过时的上下文数据
            if (!SpringUtil.delete(FlowInstanceContextEntity.class, wrapper)) {
                // Throwing here stops the save step, so new context rows are never written without
                // the stale ones being removed first.
                throw new RuntimeException("FlowInstanceContextEntity 删除失败");
            }
            // 插入/修改上下文数据
            List<FlowInstanceContextEntity> contextEntities =
                    form.getContext().entrySet().parallelStream().map(entry -> {
                        FlowInstanceContextEntity e = new FlowInstanceContextEntity();
                        e.setInstanceId(entity.getId());
                        e.setContextKey(entry.getKey());
                        // Optional.of(entry) is never empty, but mapping a null value yields
                        // empty. A null value is therefore stored as empty text with an empty
                        // class name, and injectContext's filter drops such rows.
                        e.setContextValue(Optional.of(entry).map(Map.Entry::getValue).map(JsonUtil::obj2String).orElse(""));
                        e.setContextValueClass(Optional.of(entry).map(Map.Entry::getValue).map(Object::getClass).map(Class::getName).orElse(""));
                        return e;
                    }).collect(Collectors.toList());
            if (!contextEntities.isEmpty()) {
                SpringUtil.saveOrUpdateBatch(contextEntities, IRepository.DEFAULT_BATCH_SIZE);
            }
        }
    }

    // insert或update:histories
    public void postInsertOrUpdateHistories(FlowInstanceForm form, FlowInstanceEntity entity) {
        if (form.getHistories() != null) {
            // The instance id is set on each history form in place before the batch save, so new
            // histories are linked to this instance.
            form.getHistories().parallelStream().forEach(history -> history.setInstanceId(entity.getId()));
            SpringUtil.saveOrUpdateFormBatch(form.getHistories(), IRepository.DEFAULT_BATCH_SIZE);
        }
    }

    // insert或update:edges
    public void postInsertOrUpdateEdges(FlowInstanceForm form, FlowInstanceEntity entity) {
        if (form.getEdges() != null) {
            // Only saves. Edges missing from the list are not deleted here.
            form.getEdges().parallelStream().forEach(edge -> edge.setInstanceId(entity.getId()));
            SpringUtil.saveOrUpdateFormBatch(form.getEdges(), IRepository.DEFAULT_BATCH_SIZE);
        }
    }

    // insert或update:nodes
    public void postInsertOrUpdateNodes(FlowInstanceForm form, FlowInstanceEntity entity) {
        if (form.getNodes() != null) {
            // Only saves. Nodes missing from the list are not deleted here.
            form.getNodes().parallelStream().forEach(node -> node.setInstanceId(entity.getId()));
            SpringUtil.saveOrUpdateFormBatch(form.getNodes(), IRepository.DEFAULT_BATCH_SIZE);
        }
    }

    // insert或update:nodeInstances
    public void postInsertOrUpdateNodeInstances(FlowInstanceForm form, FlowInstanceEntity entity) {
        // A null list keeps the existing links. An empty list deletes every link of this instance,
        // since notIn is added only when forms are present.
        if (form.getNodeInstances() != null) {
            LambdaUpdateWrapper<FlowInstanceNodeInstanceEntity> wrapper = new LambdaUpdateWrapper<>();
            wrapper.eq(FlowInstanceNodeInstanceEntity::getInstanceId, entity.getId());
            if (!form.getNodeInstances().isEmpty()) {
                // Links are compared by the id of each node instance form, so a form keeps its
                // link only while its id stays in the list.
                wrapper.notIn(FlowInstanceNodeInstanceEntity::getNodeInstanceId, form.getNodeInstances().parallelStream().map(FlowNodeInstanceForm::getId).collect(Collectors.toList()));
            }
            // 删除过时的节点实例关联
            if (!SpringUtil.delete(FlowInstanceNodeInstanceEntity.class, wrapper)) {
                throw new RuntimeException("FlowInstanceNodeInstanceEntity 删除失败");
            }
            // 插入/修改节点实例关联
            List<FlowInstanceNodeInstanceEntity> nodeInstanceEntities =
                    form.getNodeInstances().parallelStream().map(nodeInstance -> {
                        FlowInstanceNodeInstanceEntity e = new FlowInstanceNodeInstanceEntity();
                        e.setInstanceId(entity.getId());
                        e.setNodeInstanceId(nodeInstance.getId());
                        return e;
                    }).collect(Collectors.toList());
            // The link rows are saved before the node instance forms themselves.
            SpringUtil.saveOrUpdateBatch(nodeInstanceEntities, IRepository.DEFAULT_BATCH_SIZE);
            SpringUtil.saveOrUpdateFormBatch(form.getNodeInstances(), IRepository.DEFAULT_BATCH_SIZE);
        }
    }

    // insert或update:currentNodeInstanceIds
    public void postInsertOrUpdateCurrentNodeInstanceIds(FlowInstanceForm form, FlowInstanceEntity entity) {
        // Same rule as the other link tables: null keeps the rows, and empty deletes all
        // current-node links of the instance.
        if (form.getCurrentNodeInstanceIds() != null) {
            LambdaUpdateWrapper<FlowInstanceCurrentNodeInstanceEntity> wrapper = new LambdaUpdateWrapper<>();
            wrapper.eq(FlowInstanceCurrentNodeInstanceEntity::getInstanceId, entity.getId());
            if (!form.getCurrentNodeInstanceIds().isEmpty()) {
                wrapper.notIn(FlowInstanceCurrentNodeInstanceEntity::getNodeInstanceId, form.getCurrentNodeInstanceIds());
            }
            // 删除过时的当前节点实例关联
            if (!SpringUtil.delete(FlowInstanceCurrentNodeInstanceEntity.class, wrapper)) {
                throw new RuntimeException("FlowInstanceCurrentNodeInstanceEntity 删除失败");
            }
            // 插入/修改当前节点实例关联
            List<FlowInstanceCurrentNodeInstanceEntity> currentNodeInstanceEntities = form.getCurrentNodeInstanceIds().parallelStream().map(nodeInstanceId -> {
                FlowInstanceCurrentNodeInstanceEntity e = new FlowInstanceCurrentNodeInstanceEntity();
                e.setInstanceId(entity.getId());
                e.setNodeInstanceId(nodeInstanceId);
                return e;
            }).collect(Collectors.toList());
            // Nothing is saved for an empty id list, after the delete above has cleared every
            // current link.
            if (!currentNodeInstanceEntities.isEmpty()) {
                SpringUtil.saveOrUpdateBatch(currentNodeInstanceEntities, IRepository.DEFAULT_BATCH_SIZE);
            }
        }
    }

    // -------------------- injects --------------------------

    // 注入：context
    public void injectContext(Collection<FlowInstanceDto> vos) {
        // Context rows are joined by instance id. Rows with a null or empty class name are
        // dropped. The others are parsed back into typed values keyed by context key; a duplicate
        // key or an unknown class throws.
        Inject<FlowInstanceDto> inject = new Inject<>();
        inject.from(FlowInstanceDto.class)
                // 连接： FlowInstanceContextEntity
                .join(FlowInstanceContextEntity.class).keyMap(FlowInstanceDto::getId).onMap(FlowInstanceContextEntity::getInstanceId)
                .setFilter(contextEntity -> !Objects.equals(null, contextEntity.getContextValueClass()) && !Objects.equals("", contextEntity.getContextValueClass()))
                .setCollector(Collectors.toMap(FlowInstanceContextEntity::getContextKey, contextEntity -> {
                    try {
                        return JsonUtil.string2Obj(contextEntity.getContextValue(), Class.forName(contextEntity.getContextValueClass()));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }))
                // set
                .set(FlowInstanceDto::setContext);
        inject.process(vos);
        // 补全context
        for (FlowInstanceDto vo : vos) {
            // Instances without usable context rows get an empty map instead of null.
            if (vo.getContext() == null) {
                vo.setContext(new HashMap<>());
            }
        }
    }

    // 注入：histories
    public void injectHistories(Collection<FlowInstanceDto> vos) {
        // History DTOs are matched on the instanceId column and gathered into one list per
        // instance.
        Inject<FlowInstanceDto> inject = new Inject<>();
        inject.from(FlowInstanceDto.class)
                // 连接
                .join(FlowHistoryDto.class).keyMap(FlowInstanceDto::getId)
                .onMap(historyDto -> historyDto.getInstanceId()).onColumn(FlowHistoryEntity::getInstanceId)
                .setCollector(Collectors.toList())
                // set
                .set(FlowInstanceDto::setHistories);
        // 处理
        inject.process(vos);
    }

    // 注入：edges
    public void injectEdges(Collection<FlowInstanceDto> vos) {
        // Edge rows become DTOs, and start and next are looked up by id in the instance's nodes
        // map, so that map must already be filled. An id with no matching node gives null from
        // Map.get.
        Inject<FlowInstanceDto> inject = new Inject<>();
        inject.from(FlowInstanceDto.class)
                // 连接： FlowInstanceEdgeEntity
                .join(FlowInstanceEdgeEntity.class).keyMap(FlowInstanceDto::getId).onMap(FlowInstanceEdgeEntity::getInstanceId)
                .setMap(edgeEntity -> {
                    FlowEdgeDto edgeVo = new FlowEdgeDto();
                    edgeVo.setId(edgeEntity.getId());
                    edgeVo.setStartId(edgeEntity.getStartId());
                    edgeVo.setNextId(edgeEntity.getNextId());
                    edgeVo.setType(edgeEntity.getType());
                    return edgeVo;
                }).set((flowInstanceDto, edgeVo) -> {
                    edgeVo.setStart(flowInstanceDto.getNodes().get(edgeVo.getStartId()));
                    edgeVo.setNext(flowInstanceDto.getNodes().get(edgeVo.getNextId()));
                })
                .setCollector(Collectors.toList())
                // set
                .set(FlowInstanceDto::setEdges);
        // 处理
        inject.process(vos);
    }


    // 注入：nodes
    public void injectNodes(Collection<FlowInstanceDto> vos) {
        // Node rows pass through four mapping stages: copy the columns, resolve the handler beans,
        // resolve the selector bean, then resolve the candidate selector bean. The results are
        // collected into a map keyed by node id, where a duplicate id makes toMap throw.
        Inject<FlowInstanceDto> inject = new Inject<>();
        inject.from(FlowInstanceDto.class)
                // 连接： FlowInstanceNodeEntity
                .join(FlowInstanceNodeEntity.class).keyMap(FlowInstanceDto::getId).onMap(FlowInstanceNodeEntity::getInstanceId)
                .setMap(nodeEntity -> {
                    FlowNodeDto nodeDto = new FlowNodeDto();
                    nodeDto.setId(nodeEntity.getId());
                    nodeDto.setName(nodeEntity.getName());
                    nodeDto.setAlias(nodeEntity.getAlias());
                    nodeDto.setCandidate(nodeEntity.getCandidate());
                    // flowHandlers holds class names joined with commas. For example, "a.X,b.Y"
                    // becomes [a.X, b.Y], and null becomes an empty list, so the next stage can
                    // always stream it.
                    nodeDto.setFlowHandlers(Optional.ofNullable(nodeEntity.getFlowHandlers()).map(s -> Convert.toList(String.class, s)).orElseGet(ArrayList::new));
                    nodeDto.setFlowSelector(nodeEntity.getFlowSelector());
                    nodeDto.setFlowCandidateSelector(nodeEntity.getFlowCandidateSelector());
                    nodeDto.setType(nodeEntity.getType());
                    return nodeDto;
                }).setMap(nodeDto -> {
                    // Each class name expands to every Spring bean of that type. A name that fails
                    // to load only prints a stack trace and adds nothing, so the node is still
                    // built.
                    nodeDto.setSimpleFlowHandlers(nodeDto.getFlowHandlers().parallelStream().flatMap(flowHandler -> {
                        try {
                            return SpringUtil.getBeansOfType(Class.forName(flowHandler)).values().parallelStream().map(SimpleFlowHandler.class::cast);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Stream.empty();
                        }
                    }).collect(Collectors.toList()));
                    return nodeDto;
                }).setMap(nodeDto -> {
                    // A null or empty selector name is skipped. A lookup failure leaves
                    // simpleFlowSelector unset rather than failing the whole injection.
                    if (!Objects.equals(null, nodeDto.getFlowSelector()) && !Objects.equals("", nodeDto.getFlowSelector())) {
                        try {
                            nodeDto.setSimpleFlowSelector((SimpleFlowSelector) SpringUtil.getBean(Class.forName(nodeDto.getFlowSelector())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return nodeDto;
                }).setMap(nodeDto -> {
                    // Same rule as the selector stage, applied to the candidate selector name.
                    if (!Objects.equals(null, nodeDto.getFlowCandidateSelector()) && !Objects.equals("", nodeDto.getFlowCandidateSelector())) {
                        try {
                            nodeDto.setSimpleFlowCandidateSelector((SimpleFlowCandidateSelector) SpringUtil.getBean(Class.forName(nodeDto.getFlowCandidateSelector())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return nodeDto;
                })
                .setCollector(Collectors.toMap(FlowNodeDto::getId, Function.identity()))
                // set
                .set(FlowInstanceDto::setNodes);
        // 处理
        inject.process(vos);
    }

    // 注入：nodeInstances
    public void injectNodeInstances(Collection<FlowInstanceDto> vos) {
        // This is a two-step join. Link rows are found by instance id, then each link's
        // nodeInstanceId is matched to the node instance id column. The node instances are
        // collected into a map keyed by their id.
        Inject<FlowInstanceDto> inject = new Inject<>();
        inject.from(FlowInstanceDto.class)
                // 连接
                .join(FlowInstanceNodeInstanceEntity.class)
                .keyMap(FlowInstanceDto::getId)
                .onMap(FlowInstanceNodeInstanceEntity::getInstanceId).sub()
                .join(FlowNodeInstanceDto.class)
                .keyMap(FlowInstanceNodeInstanceEntity::getNodeInstanceId)
                .onMap(nodeInstanceDto -> nodeInstanceDto.getId()).onColumn(FlowNodeInstanceEntity::getId)
                .setCollector(Collectors.toMap(FlowNodeInstanceDto::getId, Function.identity()))
                // set
                .set(FlowInstanceDto::setNodeInstances);
        // 处理
        inject.process(vos);
    }

    // 注入：template
    public void injectTemplate(Collection<FlowInstanceDto> vos) {
        // templateId is matched against the id column of the template table.
        Inject<FlowInstanceDto> inject = new Inject<>();
        inject.from(FlowInstanceDto.class)
                // 连接
                .join(FlowTemplateDto.class)
                .keyMap(FlowInstanceDto::getTemplateId)
                .onMap(templateDto -> templateDto.getId()).onColumn(FlowTemplateEntity::getId)
                // set
                .set(FlowInstanceDto::setTemplate);
        // 处理
        inject.process(vos);
    }

    // 注入：CurrentNodeInstanceIds
    public void injectCurrentNodeInstanceIds(Collection<FlowInstanceDto> vos) {
        // Only the nodeInstanceId of each link row is kept, collected into a list per instance.
        Inject<FlowInstanceDto> inject = new Inject<>();
        inject.from(FlowInstanceDto.class)
                // 连接
                .join(FlowInstanceCurrentNodeInstanceEntity.class).keyMap(FlowInstanceDto::getId)
                .onMap(FlowInstanceCurrentNodeInstanceEntity::getInstanceId)
                .setMap(FlowInstanceCurrentNodeInstanceEntity::getNodeInstanceId)
                .setCollector(Collectors.toList())
                // set
                .set(FlowInstanceDto::setCurrentNodeInstanceIds);
        // 处理
        inject.process(vos);
    }
}
