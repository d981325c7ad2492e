package com.ly.flow.core.handler.interfaces;

/**
 * Selector that picks the next node of a flow.
 */
public interface SimpleFlowSelector {
}
