/*
 * Gives MyBatis-Plus BaseMapper CRUD operations over FlowTemplateMapper's FlowTemplateEntity rows,
 * with no custom queries.
 */
package com.ly.flow.repository.mybatis.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ly.flow.repository.mybatis.model.entity.FlowTemplateEntity;

public interface FlowTemplateMapper extends BaseMapper<FlowTemplateEntity> {
}
