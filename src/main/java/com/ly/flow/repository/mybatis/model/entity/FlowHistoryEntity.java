/*
 * Row of simple_flow_history holding a history record's scalar fields and links by id; it has no
 * form data field.
 */
package com.ly.flow.repository.mybatis.model.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("simple_flow_history")
public class FlowHistoryEntity {

    /**
     * With IdType.ASSIGN_ID, MyBatis-Plus generates an id on insert only when none is set.
     */
    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    private String instanceId;

    private String prevId;

    private String nodeInstanceId;

    private String result;

    private String approver;

}
