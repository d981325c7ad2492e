/*
 * Gives MyBatis-Plus BaseMapper CRUD operations over FlowHistoryEntity rows, with no custom
 * queries.
 */
package com.ly.flow.repository.mybatis.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ly.flow.repository.mybatis.model.entity.FlowHistoryEntity;

public interface FlowHistoryMapper extends BaseMapper<FlowHistoryEntity> {
}
