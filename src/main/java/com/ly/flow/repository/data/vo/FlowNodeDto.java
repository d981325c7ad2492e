package com.ly.flow.repository.data.vo;

import com.ly.flow.core.handler.interfaces.SimpleFlowCandidateSelector;
import com.ly.flow.core.handler.interfaces.SimpleFlowHandler;
import com.ly.flow.core.handler.interfaces.SimpleFlowSelector;

import java.util.List;

import lombok.Data;

/**
 * A flow node as read from storage, with its handler class names and the resolved beans.
 */
@Data
public class FlowNodeDto {

    private String id;

    private String name;

    private String alias;

    private String candidate;

    private String type;

    private List<String> flowHandlers;

    private String flowSelector;

    private String flowCandidateSelector;

    /**
     * Copied into the model by reference. The list is new, but the beans in it are shared.
     */
    private List<SimpleFlowHandler> simpleFlowHandlers;

    private SimpleFlowSelector simpleFlowSelector;

    private SimpleFlowCandidateSelector simpleFlowCandidateSelector;

}
