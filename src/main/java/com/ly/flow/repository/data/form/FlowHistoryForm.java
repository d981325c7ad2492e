package com.ly.flow.repository.data.form;

import java.util.Map;

import lombok.Data;

/**
 * Write form of a flow history record. A null formData leaves the stored rows unchanged.
 */
@Data
public class FlowHistoryForm {

    private String id;

    /**
     * Copied as is from the model history, not filled from the owning instance.
     */
    private String instanceId;

    private String prevId;

    private String nodeInstanceId;

    private String result;

    private String approver;

    private Map<String, Object> formData;

}
