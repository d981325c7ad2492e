/*
 * Prepares a flow instance node form and its entity before saving. A missing id is filled with a
 * snowflake id on both objects. Handler class names are joined with commas into one column, which
 * injectNodes later splits back into a list. Selector and candidate selector class names are
 * copied across, and null fields leave the entity's values unchanged.
 */
package com.ly.flow.repository.mybatis.service.mapperservice;

import cn.hutool.core.util.IdUtil;

import com.ly.flow.repository.data.form.FlowInstanceNodeForm;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceNodeEntity;
import com.ly.mybatis.mapperservice.annotation.Interceptor;

import java.util.stream.Collectors;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

/**
 * 流程实例节点拦截处理
 */
@Interceptor(value = FlowInstanceNodeEntity.class, insert = true, update = true)
@Order(Ordered.HIGHEST_PRECEDENCE)
public class FlowInstanceNodeMapperService {

    // -------------------- beforeInsertOrUpdate --------------------------

    // insert或update
    public void beforeInsertOrUpdate(FlowInstanceNodeForm form, FlowInstanceNodeEntity entity) {
        // 匹配id
        if (form.getId() == null) {
            // The generated id is written back to the form too, so code holding the form sees the
            // same id as the saved row.
            entity.setId(IdUtil.getSnowflakeNextIdStr());
            form.setId(entity.getId());
        }
        // 参数转换
        // flowHandlers
        if (form.getFlowHandlerClasses() != null) {
            // For example, [a.X, b.Y] is stored as "a.X,b.Y".
            entity.setFlowHandlers(form.getFlowHandlerClasses().parallelStream().collect(Collectors.joining(",")));
        }
        // flowSelector
        if (form.getFlowSelectorClass() != null) {
            entity.setFlowSelector(form.getFlowSelectorClass());
        }
        // flowCandidateSelector
        if (form.getFlowCandidateSelectorClass() != null) {
            entity.setFlowCandidateSelector(form.getFlowCandidateSelectorClass());
        }
    }
}
