/*
 * Gives MyBatis-Plus BaseMapper CRUD operations over FlowInstanceContextEntity rows, with no
 * custom queries.
 */
package com.ly.flow.repository.mybatis.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.ly.flow.repository.mybatis.model.entity.FlowInstanceContextEntity;

public interface FlowInstanceContextMapper extends BaseMapper<FlowInstanceContextEntity> {
}
