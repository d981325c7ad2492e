/*
 * Keeps a flow history record's key-value form data in a separate form table and fills history
 * DTOs with related records. The write method deletes the history's form rows whose keys are
 * absent from the incoming map. It then saves one row per entry, holding the value as JSON text
 * plus the value's class name. injectForm reverses this by loading the rows for each history id
 * and parsing every value back with its stored class name. The other two injectors attach the node
 * instance and the previous history record by id.
 */
package com.ly.flow.repository.mybatis.service.mapperservice;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.repository.IRepository;
import com.ly.flow.repository.data.form.FlowHistoryForm;
import com.ly.flow.repository.data.vo.FlowHistoryDto;
import com.ly.flow.repository.data.vo.FlowNodeInstanceDto;
import com.ly.flow.repository.mybatis.model.entity.FlowHistoryEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowHistoryFormEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeInstanceEntity;
import com.ly.flow.repository.mybatis.util.JsonUtil;
import com.ly.mybatis.mapperservice.annotation.Interceptor;
import com.ly.mybatis.mapperservice.service.join.Inject;
import com.ly.mybatis.mapperservice.service.join.SpringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

/**
 * 流程历史拦截处理
 */
@Interceptor(value = FlowHistoryEntity.class, insert = true, update = true, inject = true)
@Order(Ordered.HIGHEST_PRECEDENCE)
public class FlowHistoryMapperService {

    // -------------------- insertOrUpdate --------------------------

    // insert或update:表单
    public void postInsertOrUpdateForm(FlowHistoryForm form, FlowHistoryEntity entity) {
        // A null map leaves stored rows untouched. An empty map deletes every row of this history,
        // because the notIn condition is added only for a non-empty key set. For example, stored
        // keys a, b, c with incoming {a, b} deletes only c.
        if (form.getFormData() != null) {
            LambdaUpdateWrapper<FlowHistoryFormEntity> wrapper = new LambdaUpdateWrapper<>();
            wrapper.eq(FlowHistoryFormEntity::getHistoryId, entity.getId());
            if (!form.getFormData().isEmpty()) {
                wrapper.notIn(FlowHistoryFormEntity::getFormKey, form.getFormData().keySet());
            }
            // 删除过时的表单元数据
            if (!SpringUtil.delete(FlowHistoryFormEntity.class, wrapper)) {
                // A false result from the delete aborts before any row is written, so no new rows
                // are saved without the stale ones being removed first.
                throw new RuntimeException("FlowHistoryFormEntity 删除失败");
            }
            // 插入/修改表单元数据
            List<FlowHistoryFormEntity> formEntities = form.getFormData().entrySet().parallelStream().map(entry -> {
                FlowHistoryFormEntity formEntity = new FlowHistoryFormEntity();
                formEntity.setHistoryId(entity.getId());
                formEntity.setFormKey(entry.getKey());
                // A null value is stored as empty text with an empty class name, and injectForm's
                // filter skips such rows, so the key is missing from the map on read.
                formEntity.setFormValue(Optional.ofNullable(entry.getValue()).map(JsonUtil::obj2String).orElse(""));
                formEntity.setFormValueClass(entry.getValue() == null ? "" : entry.getValue().getClass().getName());
                return formEntity;
            }).collect(Collectors.toList());
            if (!formEntities.isEmpty()) {
                SpringUtil.saveOrUpdateBatch(formEntities, IRepository.DEFAULT_BATCH_SIZE);
            }
        }
    }

    // -------------------- injects --------------------------

    // 注入：form
    public void injectForm(Collection<FlowHistoryDto> vos) {
        // Rows are matched to histories by history id and collected into a key-to-value map.
        // Class.forName or JSON parse failures are rethrown unchecked, and two rows with the same
        // key make Collectors.toMap throw.
        Inject<FlowHistoryDto> inject = new Inject<>();
        inject.from(FlowHistoryDto.class)
                // 连接： FlowHistoryFormEntity
                .join(FlowHistoryFormEntity.class).keyMap(FlowHistoryDto::getId).onMap(FlowHistoryFormEntity::getHistoryId)
                .setFilter(formEntity -> !Objects.equals(null, formEntity.getFormValueClass()) && !Objects.equals("", formEntity.getFormValueClass()))
                .setCollector(Collectors.toMap(FlowHistoryFormEntity::getFormKey, formEntity -> {
                    try {
                        return JsonUtil.string2Obj(formEntity.getFormValue(), Class.forName(formEntity.getFormValueClass()));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }))
                // set
                .set(FlowHistoryDto::setFormData);
        inject.process(vos);
        // 补全formData
        for (FlowHistoryDto vo : vos) {
            // A history with no usable form rows ends up with an empty map rather than null.
            if (vo.getFormData() == null) {
                vo.setFormData(new HashMap<>());
            }
        }
    }

    // 注入：NodeInstance
    public void injectFlowNodeInstance(Collection<FlowHistoryDto> vos) {
        // Each history's nodeInstanceId is matched against the id column of the node instance
        // table.
        Inject<FlowHistoryDto> inject = new Inject<>();
        inject.from(FlowHistoryDto.class)
                // 连接
                .join(FlowNodeInstanceDto.class)
                .keyMap(FlowHistoryDto::getNodeInstanceId)
                .onMap(nodeInstance -> nodeInstance.getId()).onColumn(FlowNodeInstanceEntity::getId)
                // set
                .set(FlowHistoryDto::setNodeInstance);
        // 处理
        inject.process(vos);
    }

    // 注入：PrevHistory
    public void injectPrevHistory(Collection<FlowHistoryDto> vos) {
        // prevId is matched against the id column of the history table, giving each history its
        // direct predecessor.
        Inject<FlowHistoryDto> inject = new Inject<>();
        inject.from(FlowHistoryDto.class)
                // 连接
                .join(FlowHistoryDto.class)
                .keyMap(FlowHistoryDto::getPrevId)
                .onMap(history -> history.getId()).onColumn(FlowHistoryEntity::getId)
                // set
                .set(FlowHistoryDto::setPrevHistory);
        // 处理
        inject.process(vos);
    }
}
