/*
 * Keeps the child tables of a node instance in step with its form, and loads them back into DTOs.
 * The five post methods share one sync pattern keyed by form.getId(). A null collection on the
 * form leaves stored rows alone. Otherwise, rows whose value is no longer present are deleted and
 * every current value is passed to saveOrUpdateBatch. The inject methods run the reverse path:
 * they join each child table on the DTO id (the node id for injectNodes) through Inject and write
 * the collected values onto the DTO. Form values are stored as a JSON string plus the runtime
 * class name, which the read side needs to rebuild them.
 */
package com.ly.flow.repository.mybatis.service.mapperservice;

import cn.hutool.core.convert.Convert;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.repository.IRepository;
import com.ly.flow.repository.data.form.FlowNodeInstanceForm;
import com.ly.flow.repository.data.vo.FlowNodeDto;
import com.ly.flow.repository.data.vo.FlowNodeInstanceDto;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceNodeEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeInstanceApproverEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeInstanceEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeInstanceFormEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeInstanceGlobalFormEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeInstanceOriginApproverEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeInstancePrevEntity;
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
import java.util.stream.Collectors;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

@Interceptor(value = FlowNodeInstanceEntity.class, insert = true, update = true, inject = true)
@Order(Ordered.HIGHEST_PRECEDENCE)
public class FlowNodeInstanceMapperService {

    public void postInsertOrUpdatePrev(FlowNodeInstanceForm form, FlowNodeInstanceEntity entity)
    {
        if(form.getPrevNodeInstanceIds() != null)
        {
            LambdaUpdateWrapper<FlowNodeInstancePrevEntity> wrapper = new LambdaUpdateWrapper<>();
            wrapper.eq(FlowNodeInstancePrevEntity::getNodeInstanceId,form.getId());
            // Without the notIn clause, the delete matches every predecessor row of this node
            // instance. For example, stored {A,B} with a new list [B,C] deletes only A, while an
            // empty list deletes both.
            if(!form.getPrevNodeInstanceIds().isEmpty())
                wrapper.notIn(FlowNodeInstancePrevEntity::getPrevNodeInstanceId,form.getPrevNodeInstanceIds());
            // A false result from the delete aborts with an exception before anything is saved, so
            // no new rows are written after a reported failure.
            if(!SpringUtil.delete(FlowNodeInstancePrevEntity.class,wrapper))
                throw new RuntimeException("FlowNodeInstancePrevEntity 删除失败");
            // Every id in the list is passed to saveOrUpdateBatch, the kept ones as well as the
            // new ones, so B and C from the example are both written.
            List<FlowNodeInstancePrevEntity> prevEntities = form.getPrevNodeInstanceIds().parallelStream().map(prevNodeInstanceId->{
                FlowNodeInstancePrevEntity e = new FlowNodeInstancePrevEntity();
                e.setNodeInstanceId(form.getId());
                e.setPrevNodeInstanceId(prevNodeInstanceId);
                return e;
            }).collect(Collectors.toList());
            if(!prevEntities.isEmpty())
                SpringUtil.saveOrUpdateBatch(prevEntities, IRepository.DEFAULT_BATCH_SIZE);
        }
    }

    public void postInsertOrUpdateForm(FlowNodeInstanceForm form, FlowNodeInstanceEntity entity)
    {
        // Same sync as the predecessor list, but keyed by form key. Keys missing from the map are
        // deleted, then each entry is written.
        if(form.getFormData() != null)
        {
            LambdaUpdateWrapper<FlowNodeInstanceGlobalFormEntity> wrapper = new LambdaUpdateWrapper<>();
            wrapper.eq(FlowNodeInstanceGlobalFormEntity::getNodeInstanceId,form.getId());
            if(!form.getFormData().isEmpty())
                wrapper.notIn(FlowNodeInstanceGlobalFormEntity::getFormKey,form.getFormData().keySet());
            if(!SpringUtil.delete(FlowNodeInstanceGlobalFormEntity.class,wrapper))
                throw new RuntimeException("FlowNodeInstanceGlobalFormEntity 删除失败");
            List<FlowNodeInstanceGlobalFormEntity> formEntities = form.getFormData().entrySet().parallelStream().map(entry->{
                FlowNodeInstanceGlobalFormEntity e = new FlowNodeInstanceGlobalFormEntity();
                e.setNodeInstanceId(form.getId());
                e.setFormKey(entry.getKey());
                // A null value gives an empty Optional, so both the value and the class column
                // become "". Because injectFormData filters such rows out, a null entry is stored
                // but never read back.
                e.setFormValue(Optional.of(entry).map(Map.Entry::getValue).map(JsonUtil::obj2String).orElse(""));//设置为json格式
                // The class name is what lets injectFormData rebuild the value with Class.forName.
                // For example, an Integer 3 is stored with class java.lang.Integer next to its
                // JSON text.
                e.setFormValueClass(Optional.of(entry).map(Map.Entry::getValue).map(Object::getClass).map(Class::getName).orElse(""));
                return e;
            }).collect(Collectors.toList());
            if(!formEntities.isEmpty())
                SpringUtil.saveOrUpdateBatch(formEntities, IRepository.DEFAULT_BATCH_SIZE);
        }
    }

    public void postInsertOrUpdateLocalForm(FlowNodeInstanceForm form, FlowNodeInstanceEntity entity)
    {
        // Local form data has the shape approver -> form key -> value, so it is trimmed at both
        // levels before saving.
        if(form.getLocalFormData() != null)
        {
            LambdaUpdateWrapper<FlowNodeInstanceFormEntity> wrapper = new LambdaUpdateWrapper<>();
            wrapper.eq(FlowNodeInstanceFormEntity::getNodeInstanceId,form.getId());
            // This first delete drops every approver missing from the outer map, or all approvers
            // when the map is empty.
            if(!form.getLocalFormData().isEmpty())
                wrapper.notIn(FlowNodeInstanceFormEntity::getApprover,form.getLocalFormData().keySet());
            if(!SpringUtil.delete(FlowNodeInstanceFormEntity.class,wrapper))
                throw new RuntimeException("FlowNodeInstanceFormEntity 删除失败");
            // The second pass trims each remaining approver's keys. For approver u1 with stored
            // keys {x,y} and sent keys {y,z}, x is deleted. An empty inner map deletes all of u1's
            // rows.
            for(Map.Entry<String, Map<String, Object>> entry : form.getLocalFormData().entrySet())
            {
                String approver = entry.getKey();
                Map<String, Object> formData = entry.getValue();
                LambdaUpdateWrapper<FlowNodeInstanceFormEntity> w = new LambdaUpdateWrapper<>();
                w.eq(FlowNodeInstanceFormEntity::getNodeInstanceId,form.getId());
                w.eq(FlowNodeInstanceFormEntity::getApprover,approver);
                if(!formData.isEmpty())
                    w.notIn(FlowNodeInstanceFormEntity::getFormKey,formData.keySet());
                if(!SpringUtil.delete(FlowNodeInstanceFormEntity.class,w))
                    throw new RuntimeException("FlowNodeInstanceFormEntity 删除失败");
            }
            // Flattens both levels into one row per approver and key. The value and class columns
            // follow the same null-to-"" rules as postInsertOrUpdateForm.
            List<FlowNodeInstanceFormEntity> formEntities = form.getLocalFormData().entrySet().parallelStream().flatMap(localFormEntry->
                    localFormEntry.getValue().entrySet().parallelStream().map(formEntry->{
                        FlowNodeInstanceFormEntity e = new FlowNodeInstanceFormEntity();
                        e.setNodeInstanceId(form.getId());
                        e.setApprover(localFormEntry.getKey());
                        e.setFormKey(formEntry.getKey());
                        e.setFormValue(Optional.of(formEntry).map(Map.Entry::getValue).map(JsonUtil::obj2String).orElse(""));//设置为json格式
                        e.setFormValueClass(Optional.of(formEntry).map(Map.Entry::getValue).map(Object::getClass).map(Class::getName).orElse(""));
                        return e;
                    })).collect(Collectors.toList());
            if(!formEntities.isEmpty())
                SpringUtil.saveOrUpdateBatch(formEntities, IRepository.DEFAULT_BATCH_SIZE);
        }
    }

    public void postInsertOrUpdateApprovers(FlowNodeInstanceForm form, FlowNodeInstanceEntity entity)
    {
        // Same rules as the predecessor sync (null skips, empty clears), applied to the current
        // approver table.
        if(form.getApprovers() != null)
        {
            LambdaUpdateWrapper<FlowNodeInstanceApproverEntity> wrapper = new LambdaUpdateWrapper<>();
            wrapper.eq(FlowNodeInstanceApproverEntity::getNodeInstanceId,form.getId());
            if(!form.getApprovers().isEmpty())
                wrapper.notIn(FlowNodeInstanceApproverEntity::getApprover,form.getApprovers());
            if(!SpringUtil.delete(FlowNodeInstanceApproverEntity.class,wrapper))
                throw new RuntimeException("FlowNodeInstanceApproverEntity 删除失败");
            List<FlowNodeInstanceApproverEntity> approverEntities = form.getApprovers().parallelStream().map(approver->{
                FlowNodeInstanceApproverEntity e = new FlowNodeInstanceApproverEntity();
                e.setNodeInstanceId(form.getId());
                e.setApprover(approver);
                return e;
            }).collect(Collectors.toList());
            if(!approverEntities.isEmpty())
                SpringUtil.saveOrUpdateBatch(approverEntities, IRepository.DEFAULT_BATCH_SIZE);
        }
    }

    public void postInsertOrUpdateOriginApprovers(FlowNodeInstanceForm form, FlowNodeInstanceEntity entity)
    {
        // Mirrors postInsertOrUpdateApprovers against the origin approver table, so the two
        // approver lists are stored and trimmed independently.
        if(form.getOriginApprovers() != null)
        {
            LambdaUpdateWrapper<FlowNodeInstanceOriginApproverEntity> wrapper = new LambdaUpdateWrapper<>();
            wrapper.eq(FlowNodeInstanceOriginApproverEntity::getNodeInstanceId,form.getId());
            if(!form.getOriginApprovers().isEmpty())
                wrapper.notIn(FlowNodeInstanceOriginApproverEntity::getApprover,form.getOriginApprovers());
            if(!SpringUtil.delete(FlowNodeInstanceOriginApproverEntity.class,wrapper))
                throw new RuntimeException("FlowNodeInstanceOriginApproverEntity 删除失败");
            List<FlowNodeInstanceOriginApproverEntity> approverEntities = form.getOriginApprovers().parallelStream().map(approver->{
                FlowNodeInstanceOriginApproverEntity e = new FlowNodeInstanceOriginApproverEntity();
                e.setNodeInstanceId(form.getId());
                e.setApprover(approver);
                return e;
            }).collect(Collectors.toList());
            if(!approverEntities.isEmpty())
                SpringUtil.saveOrUpdateBatch(approverEntities, IRepository.DEFAULT_BATCH_SIZE);
        }
    }

    public void injectPrev(Collection<FlowNodeInstanceDto> vos)
    {
        // Joins predecessor rows whose node instance id equals each DTO id, and collects their
        // predecessor ids into a list on that DTO.
        Inject<FlowNodeInstanceDto> inject = new Inject<>();
        inject.from(FlowNodeInstanceDto.class)
                .join(FlowNodeInstancePrevEntity.class)
                .keyMap(FlowNodeInstanceDto::getId)
                .onMap(FlowNodeInstancePrevEntity::getNodeInstanceId)
                .setMap(FlowNodeInstancePrevEntity::getPrevNodeInstanceId)
                .setCollector(Collectors.toList())
                .set(FlowNodeInstanceDto::setPrevNodeInstanceIds);
        inject.process(vos);
        // Any DTO the join left without a value gets an empty list, so callers can iterate without
        // null checks.
        for(FlowNodeInstanceDto vo : vos)
            if(vo.getPrevNodeInstanceIds() == null)
                vo.setPrevNodeInstanceIds(new ArrayList<>());//不能为null
    }

    public void injectFormData(Collection<FlowNodeInstanceDto> vos)
    {
        Inject<FlowNodeInstanceDto> inject = new Inject<>();
        inject.from(FlowNodeInstanceDto.class)
                .join(FlowNodeInstanceGlobalFormEntity.class)
                .keyMap(FlowNodeInstanceDto::getId)
                .onMap(FlowNodeInstanceGlobalFormEntity::getNodeInstanceId)
                .setFilter(formEntity->!Objects.equals(null,formEntity.getFormValueClass()) && !Objects.equals("",formEntity.getFormValueClass()))
                .setCollector(Collectors.toMap(FlowNodeInstanceGlobalFormEntity::getFormKey, formEntity-> {
                    try {
                        // The stored class name drives deserialisation. An unknown class or
                        // unreadable JSON is rethrown unchecked and stops the whole injection.
                        return JsonUtil.string2Obj(formEntity.getFormValue(), Class.forName(formEntity.getFormValueClass()));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }))
                .set(FlowNodeInstanceDto::setFormData);
        inject.process(vos);
        for(FlowNodeInstanceDto vo : vos)
            if(vo.getFormData() == null)
                vo.setFormData(new HashMap<>());//不能为null
    }

    public void injectLocalFormData(Collection<FlowNodeInstanceDto> vos)
    {
        Inject<FlowNodeInstanceDto> inject = new Inject<>();
        inject.from(FlowNodeInstanceDto.class)
                .join(FlowNodeInstanceFormEntity.class)
                .keyMap(FlowNodeInstanceDto::getId)
                .onMap(FlowNodeInstanceFormEntity::getNodeInstanceId)
                .setFilter(formEntity->!Objects.equals(null,formEntity.getFormValueClass()) && !Objects.equals("",formEntity.getFormValueClass()))
                .setCollector(Collectors.groupingBy(FlowNodeInstanceFormEntity::getApprover,Collectors.toMap(FlowNodeInstanceFormEntity::getFormKey, formEntity-> {
                    try {
                        return JsonUtil.string2Obj(formEntity.getFormValue(), Class.forName(formEntity.getFormValueClass()));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                })))
                .set(FlowNodeInstanceDto::setLocalFormData);
        inject.process(vos);
        for(FlowNodeInstanceDto vo : vos)
            if(vo.getLocalFormData() == null)
                vo.setLocalFormData(new HashMap<>());//不能为null
    }

    public void injectNodes(Collection<FlowNodeInstanceDto> vos)
    {
        Inject<FlowNodeInstanceDto> inject = new Inject<>();
        // Unlike the other injects, the DTO's node id is matched against the
        // FlowInstanceNodeEntity id, and each match becomes a single FlowNodeDto rather than a
        // collection.
        inject.from(FlowNodeInstanceDto.class)
                .join(FlowInstanceNodeEntity.class)
                .keyMap(FlowNodeInstanceDto::getNodeId)
                .onMap(FlowInstanceNodeEntity::getId)
                .setMap(nodeEntity->{
                    FlowNodeDto flowNodeVo = new FlowNodeDto();
                    flowNodeVo.setId(nodeEntity.getId());
                    flowNodeVo.setName(nodeEntity.getName());
                    flowNodeVo.setAlias(nodeEntity.getAlias());
                    flowNodeVo.setCandidate(nodeEntity.getCandidate());
                    // A null handler string becomes an empty list rather than null. Otherwise
                    // hutool Convert turns the stored value into a list of strings.
                    flowNodeVo.setFlowHandlers(Optional.ofNullable(nodeEntity.getFlowHandlers()).map(s->Convert.toList(String.class, s)).orElseGet(ArrayList::new));
                    flowNodeVo.setFlowSelector(nodeEntity.getFlowSelector());
                    flowNodeVo.setFlowCandidateSelector(nodeEntity.getFlowCandidateSelector());
                    flowNodeVo.setType(nodeEntity.getType());
                    return flowNodeVo;
                })
                .set(FlowNodeInstanceDto::setNode);
        inject.process(vos);
    }

    public void injectApprovers(Collection<FlowNodeInstanceDto> vos)
    {
        Inject<FlowNodeInstanceDto> inject = new Inject<>();
        // Collects approver names per node instance id into the DTO's approver list.
        inject.from(FlowNodeInstanceDto.class)
                .join(FlowNodeInstanceApproverEntity.class)
                .keyMap(FlowNodeInstanceDto::getId)
                .onMap(FlowNodeInstanceApproverEntity::getNodeInstanceId)
                .setMap(FlowNodeInstanceApproverEntity::getApprover)
                .setCollector(Collectors.toList())
                .set(FlowNodeInstanceDto::setApprovers);
        inject.process(vos);
        for(FlowNodeInstanceDto vo : vos)
            if(vo.getApprovers() == null)
                vo.setApprovers(new ArrayList<>());//不能为null
    }

    public void injectOriginApprovers(Collection<FlowNodeInstanceDto> vos)
    {
        Inject<FlowNodeInstanceDto> inject = new Inject<>();
        // Same join as injectApprovers, but it reads the origin approver table into
        // originApprovers.
        inject.from(FlowNodeInstanceDto.class)
                .join(FlowNodeInstanceOriginApproverEntity.class)
                .keyMap(FlowNodeInstanceDto::getId)
                .onMap(FlowNodeInstanceOriginApproverEntity::getNodeInstanceId)
                .setMap(FlowNodeInstanceOriginApproverEntity::getApprover)
                .setCollector(Collectors.toList())
                .set(FlowNodeInstanceDto::setOriginApprovers);
        inject.process(vos);
        for(FlowNodeInstanceDto vo : vos)
            if(vo.getOriginApprovers() == null)
                vo.setOriginApprovers(new ArrayList<>());//不能为null
    }
}
