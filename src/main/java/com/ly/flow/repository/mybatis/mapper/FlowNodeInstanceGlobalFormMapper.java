/*
 * Gives MyBatis-Plus BaseMapper CRUD operations over FlowNodeInstanceGlobalFormEntity rows, with
 * no custom queries declared.
 */
package com.ly.flow.repository.mybatis.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeInstanceGlobalFormEntity;

public interface FlowNodeInstanceGlobalFormMapper extends BaseMapper<FlowNodeInstanceGlobalFormEntity> {
}
