/*
 * Row of simple_flow_instance holding only an instance's id and its template's id.
 */
package com.ly.flow.repository.mybatis.model.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("simple_flow_instance")
public class FlowInstanceEntity {

    @TableId(type = IdType.ASSIGN_ID)
    private String id;

    private String templateId;

}
