/*
 * Carries string criteria as five pairs, each a single value and a collection of values; Lombok
 * generates getters, setters, equals, hashCode and toString.
 */
package com.ly.flow.repository.mybatis.model.condition;

import java.util.Collection;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * Setters return this object, so all the criteria can be set in one chained expression.
 */
@Data
@Accessors(chain = true)
public class FlowInstanceEdgeConditionForm {

	private Collection<String> ids;

	private Collection<String> instanceIds;

	private Collection<String> startIds;

	private Collection<String> nextIds;

	private Collection<String> types;

	private String id;

	private String instanceId;

	private String startId;

	private String nextId;

	private String type;
}
