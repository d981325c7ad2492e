/*
 * Row of simple_flow_node for a template node. It has the same columns as an instance node minus
 * instanceId, and the handler class names share one String column.
 */
package com.ly.flow.repository.mybatis.model.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("simple_flow_node")
public class FlowNodeEntity {

    /**
     * Generated by MyBatis-Plus on insert when unset, per IdType.ASSIGN_ID.
     */
    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    private String name;

    private String alias;

    private String candidate;

    private String type;

    private String flowHandlers;

    private String flowSelector;

    private String flowCandidateSelector;

}
