/*
 * Gives MyBatis-Plus BaseMapper CRUD operations over FlowTemplateContextEntity rows, with no
 * custom queries.
 */
package com.ly.flow.repository.mybatis.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ly.flow.repository.mybatis.model.entity.FlowTemplateContextEntity;

public interface FlowTemplateContextMapper extends BaseMapper<FlowTemplateContextEntity> {
}
