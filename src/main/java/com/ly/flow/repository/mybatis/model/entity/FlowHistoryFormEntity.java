/*
 * Row of table simple_flow_history_form linking a historyId to one formKey, with the form value
 * and its class name both kept as strings; Lombok @Data generates the accessors.
 */
package com.ly.flow.repository.mybatis.model.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.ly.mybatis.mapperservice.annotation.Relation;
import lombok.Data;

@Data
@TableName("simple_flow_history_form")
@Relation(indexes = { "historyId", "formKey" })
public class FlowHistoryFormEntity {

    // MyBatis-Plus fills this id on insert when it is null.
    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    private String historyId;

    private String formKey;

    private String formValue;

    private String formValueClass;

}
