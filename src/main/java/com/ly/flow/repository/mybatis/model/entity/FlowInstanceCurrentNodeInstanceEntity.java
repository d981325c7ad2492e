/*
 * Link rows of simple_flow_instance_current_node_instance. An instance's list of current node
 * instance ids is stored as one row per id.
 */
package com.ly.flow.repository.mybatis.model.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.ly.mybatis.mapperservice.annotation.Relation;
import lombok.Data;

@Data
@TableName("simple_flow_instance_current_node_instance")
@Relation(indexes = { "instanceId", "nodeInstanceId" })
public class FlowInstanceCurrentNodeInstanceEntity {

    // Row id, generated by MyBatis-Plus on insert when unset because of IdType.ASSIGN_ID.
    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    private String instanceId;

    private String nodeInstanceId;

}
