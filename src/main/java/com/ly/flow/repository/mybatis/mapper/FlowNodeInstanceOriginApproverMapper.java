/*
 * Gives MyBatis-Plus BaseMapper CRUD operations over FlowNodeInstanceOriginApproverEntity rows,
 * found by the mapper-package scan, no custom queries.
 */
package com.ly.flow.repository.mybatis.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeInstanceOriginApproverEntity;

public interface FlowNodeInstanceOriginApproverMapper extends BaseMapper<FlowNodeInstanceOriginApproverEntity> {
}
