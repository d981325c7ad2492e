/*
 * Gives MyBatis-Plus BaseMapper CRUD operations over FlowInstanceEntity rows, with no custom
 * queries.
 */
package com.ly.flow.repository.mybatis.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceEntity;

public interface FlowInstanceMapper extends BaseMapper<FlowInstanceEntity> {
}
