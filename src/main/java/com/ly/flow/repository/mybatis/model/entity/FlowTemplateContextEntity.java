/*
 * MyBatis-Plus entity for table simple_flow_template_context: each row ties one context key to a
 * template id and stores the value as a string next to a separate class column.
 */
package com.ly.flow.repository.mybatis.model.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.ly.mybatis.mapperservice.annotation.Relation;
import lombok.Data;

/**
 * 流程实体类
 */

@Data
@TableName("simple_flow_template_context")
@Relation(
      indexes = {
            "templateId", "contextKey"
      }
)
public class FlowTemplateContextEntity {

   // With ASSIGN_ID, MyBatis-Plus fills a generated id on insert when this field is null.
   @TableId(type = IdType.ASSIGN_ID)
   private String id;

   private String templateId;

   private String contextKey;

   private String contextValue;

   private String contextValueClass;
}
