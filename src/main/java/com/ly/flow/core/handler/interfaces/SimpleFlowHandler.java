package com.ly.flow.core.handler.interfaces;

/**
 * Handler run by a flow node.
 */
public interface SimpleFlowHandler {
}
