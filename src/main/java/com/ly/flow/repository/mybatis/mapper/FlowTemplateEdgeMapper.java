/*
 * Gives MyBatis-Plus BaseMapper CRUD operations over FlowTemplateEdgeEntity rows, with no custom
 * queries.
 */
package com.ly.flow.repository.mybatis.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ly.flow.repository.mybatis.model.entity.FlowTemplateEdgeEntity;

public interface FlowTemplateEdgeMapper extends BaseMapper<FlowTemplateEdgeEntity> {
}
