/*
 * Gives MyBatis-Plus BaseMapper CRUD operations over FlowInstanceCurrentNodeInstanceEntity rows,
 * found by the mapper-package scan, no custom queries.
 */
package com.ly.flow.repository.mybatis.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceCurrentNodeInstanceEntity;

public interface FlowInstanceCurrentNodeInstanceMapper extends BaseMapper<FlowInstanceCurrentNodeInstanceEntity> {
}
