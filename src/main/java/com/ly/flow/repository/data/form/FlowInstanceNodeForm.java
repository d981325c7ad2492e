package com.ly.flow.repository.data.form;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Write form of an instance node.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FlowInstanceNodeForm extends FlowNodeForm {

    /**
     * Set from the owning instance; the node model has no such field.
     */
    private String instanceId;

}
