/*
 * Row of table simple_flow_node_instance_prev linking a node instance to one previous node
 * instance, so a node with several predecessors needs several rows.
 */
package com.ly.flow.repository.mybatis.model.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.ly.mybatis.mapperservice.annotation.Relation;
import lombok.Data;

@Data
@TableName("simple_flow_node_instance_prev")
@Relation(indexes = { "nodeInstanceId", "prevNodeInstanceId" })
public class FlowNodeInstancePrevEntity {

    // Generated by MyBatis-Plus at insert when left null.
    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    private String nodeInstanceId;
    
    private String prevNodeInstanceId;

}
