/*
 * Row of table simple_flow_node_instance_global_form holding a form value per nodeInstanceId and
 * formKey, with no approver column, so the value is not tied to one approver.
 */
package com.ly.flow.repository.mybatis.model.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.ly.mybatis.mapperservice.annotation.Relation;
import lombok.Data;

@Data
@TableName("simple_flow_node_instance_global_form")
@Relation(indexes = { "nodeInstanceId", "formKey" })
public class FlowNodeInstanceGlobalFormEntity {

    // Filled by MyBatis-Plus on insert when null.
    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    private String nodeInstanceId;

    private String formKey;

    private String formValue;

    private String formValueClass;

}
