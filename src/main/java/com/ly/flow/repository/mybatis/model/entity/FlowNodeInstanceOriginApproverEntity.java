/*
 * Row of table simple_flow_node_instance_origin_approver pairing a nodeInstanceId with an
 * approver; it has the same columns as FlowNodeInstanceApproverEntity but maps to its own table.
 */
package com.ly.flow.repository.mybatis.model.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.ly.mybatis.mapperservice.annotation.Relation;
import lombok.Data;

@Data
@TableName("simple_flow_node_instance_origin_approver")
@Relation(indexes = { "nodeInstanceId", "approver" })
public class FlowNodeInstanceOriginApproverEntity {

    // MyBatis-Plus assigns this id on insert if null.
    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    private String nodeInstanceId;

    private String approver;

}
