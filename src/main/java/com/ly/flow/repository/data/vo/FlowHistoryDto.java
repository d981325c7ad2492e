package com.ly.flow.repository.data.vo;

import java.util.Map;

import lombok.Data;

/**
 * A flow history record as read from storage, with its node instance and previous history.
 */
@Data
public class FlowHistoryDto {

    private String id;

    private String instanceId;

    private String prevId;

    private String nodeInstanceId;

    private String result;

    private String approver;

    private Map<String, Object> formData;

    private FlowNodeInstanceDto nodeInstance;

    /**
     * Parsed recursively. The chain must end in null, or parsing overflows the stack.
     */
    private FlowHistoryDto prevHistory;

}
