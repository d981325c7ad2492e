/*
 * Holds the same five pairs of string criteria as the instance-edge form, with a template
 * identifier in place of the instance identifier; every field starts null.
 */
package com.ly.flow.repository.mybatis.model.condition;

import java.util.Collection;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Setters return this object, allowing chained calls when building the criteria.
 */
@Data
@Accessors(chain = true)
public class FlowTemplateEdgeConditionForm {

    private Collection<String> ids;

    private Collection<String> templateIds;

    private Collection<String> startIds;

    private Collection<String> nextIds;

    private Collection<String> types;

    private String id;

    private String templateId;

    private String startId;

    private String nextId;

    private String type;
}
