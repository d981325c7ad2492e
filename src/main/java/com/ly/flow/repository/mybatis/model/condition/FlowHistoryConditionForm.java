/*
 * Lombok generates accessors, and chained setters return this, so a query form can be built in one
 * expression.
 */
package com.ly.flow.repository.mybatis.model.condition;

import java.util.Collection;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 审批历史条件查询的参数
 */
@Data
@Accessors(chain = true)
public class FlowHistoryConditionForm {
    /**
     * Each criterion has a multi-value collection field here and a matching single-value field
     * below.
     */
    private Collection<String> ids;
    private Collection<String> instanceIds;
    private Collection<String> prevIds;
    private Collection<String> nodeInstanceIds;
    private Collection<String> results;
    private Collection<String> approvers;
    private String id;
    private String instanceId;
    private String prevId;
    private String nodeInstanceId;
    private String result;
    private String approver;

}
