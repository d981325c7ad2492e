package com.ly.flow.core.model.base;

import java.util.Map;

import lombok.Data;

/**
 * A flow history record of the engine, with its node instance and previous history.
 */
@Data
public class SimpleFlowHistory {

    private String id;

    private String instanceId;

    private String prevId;

    private String nodeInstanceId;

    private String result;

    private String approver;

    private Map<String, Object> formData;

    /**
     * nodeInstance and prevHistory are read-side only. Saving keeps only nodeInstanceId and
     * prevId.
     */
    private SimpleFlowNodeInstance nodeInstance;

    private SimpleFlowHistory prevHistory;

}
