/*
 * Row of table simple_flow_node_instance_approver pairing one nodeInstanceId with one approver;
 * Lombok @Data supplies getters, setters, equals and hashCode.
 */
package com.ly.flow.repository.mybatis.model.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.ly.mybatis.mapperservice.annotation.Relation;
import lombok.Data;

@Data
@TableName("simple_flow_node_instance_approver")
@Relation(indexes = { "nodeInstanceId", "approver" })
public class FlowNodeInstanceApproverEntity {

    // Assigned by MyBatis-Plus at insert if left null.
    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    private String nodeInstanceId;

    private String approver;

}
