/*
 * Gives MyBatis-Plus BaseMapper CRUD operations over FlowInstanceNodeInstanceEntity rows, with no
 * custom queries declared.
 */
package com.ly.flow.repository.mybatis.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceNodeInstanceEntity;

public interface FlowInstanceNodeInstanceMapper extends BaseMapper<FlowInstanceNodeInstanceEntity> {
}
