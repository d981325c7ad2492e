/*
 * Prepares a node entity before insert or update. It assigns an id when the form has none and
 * copies the handler and selector class names from the form onto the entity.
 */
package com.ly.flow.repository.mybatis.service.mapperservice;

import cn.hutool.core.util.IdUtil;

import com.ly.flow.repository.data.form.FlowNodeForm;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeEntity;
import com.ly.mybatis.mapperservice.annotation.Interceptor;

import java.util.stream.Collectors;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

@Interceptor(value = FlowNodeEntity.class, insert = true, update = true)
@Order(Ordered.HIGHEST_PRECEDENCE)
public class FlowNodeMapperService {

    public void beforeInsertOrUpdate(FlowNodeForm form, FlowNodeEntity entity)
    {
        if(form.getId() == null) {
            entity.setId(IdUtil.getSnowflakeNextIdStr());
            // The generated id is written back to the form so that later code reading the form
            // sees the same id.
            form.setId(entity.getId());
        }
        if(form.getFlowHandlerClasses() != null)
            entity.setFlowHandlers(form.getFlowHandlerClasses().parallelStream().collect(Collectors.joining(",")));
        if(form.getFlowSelectorClass() != null)
            entity.setFlowSelector(form.getFlowSelectorClass());
        if(form.getFlowCandidateSelectorClass() != null)
            entity.setFlowCandidateSelector(form.getFlowCandidateSelectorClass());
    }
}
