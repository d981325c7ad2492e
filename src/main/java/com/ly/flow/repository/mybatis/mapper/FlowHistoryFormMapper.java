/*
 * Gives MyBatis-Plus BaseMapper CRUD operations over FlowHistoryFormEntity rows, with no custom
 * queries.
 */
package com.ly.flow.repository.mybatis.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ly.flow.repository.mybatis.model.entity.FlowHistoryFormEntity;

public interface FlowHistoryFormMapper extends BaseMapper<FlowHistoryFormEntity> {
}
