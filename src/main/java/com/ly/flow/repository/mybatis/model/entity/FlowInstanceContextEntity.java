/*
 * One row of simple_flow_instance_context per context entry of an instance. The value is stored as
 * a string next to a class name column.
 */
package com.ly.flow.repository.mybatis.model.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.ly.mybatis.mapperservice.annotation.Relation;
import lombok.Data;

@Data
@TableName("simple_flow_instance_context")
@Relation(indexes = { "instanceId", "contextKey" })
public class FlowInstanceContextEntity {

    // With IdType.ASSIGN_ID, MyBatis-Plus generates the row id on insert when none is set.
    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    private String instanceId;

    // Paired with instanceId, the two named as indexes in the class annotation.
    private String contextKey;

    private String contextValue;

    private String contextValueClass;

}
