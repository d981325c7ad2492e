/*
 * Gives MyBatis-Plus BaseMapper CRUD operations over FlowNodeEntity rows, with no custom queries.
 */
package com.ly.flow.repository.mybatis.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeEntity;

public interface FlowNodeMapper extends BaseMapper<FlowNodeEntity> {
}
