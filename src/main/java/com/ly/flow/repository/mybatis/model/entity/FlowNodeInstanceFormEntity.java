/*
 * Row of table simple_flow_node_instance_form holding a form value, stored as a string with its
 * class name, for a nodeInstanceId and formKey, and tagged with an approver.
 */
package com.ly.flow.repository.mybatis.model.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.ly.mybatis.mapperservice.annotation.Relation;
import lombok.Data;

@Data
@TableName("simple_flow_node_instance_form")
@Relation(indexes = { "nodeInstanceId", "formKey", "approver" })
public class FlowNodeInstanceFormEntity {

    // MyBatis-Plus generates this id on insert when null.
    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    private String nodeInstanceId;

    private String formKey;

    private String formValue;

    private String formValueClass;

    // Unlike the global form row, this row also records an approver.
    private String approver;

}
