/*
 * Gives MyBatis-Plus BaseMapper CRUD operations over FlowNodeInstanceFormEntity rows, with no
 * custom queries declared.
 */
package com.ly.flow.repository.mybatis.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeInstanceFormEntity;

public interface FlowNodeInstanceFormMapper extends BaseMapper<FlowNodeInstanceFormEntity> {
}
