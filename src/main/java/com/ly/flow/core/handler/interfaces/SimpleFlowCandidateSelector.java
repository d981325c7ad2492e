package com.ly.flow.core.handler.interfaces;

/**
 * Selector that picks the candidate approvers of a node.
 */
public interface SimpleFlowCandidateSelector {
}
