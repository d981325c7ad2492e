/*
 * Gives MyBatis-Plus BaseMapper CRUD operations over FlowInstanceEdgeEntity rows, with no custom
 * queries.
 */
package com.ly.flow.repository.mybatis.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceEdgeEntity;

public interface FlowInstanceEdgeMapper extends BaseMapper<FlowInstanceEdgeEntity> {
}
