package com.ly.flow.repository.data.form;

import lombok.Data;

/**
 * Write form of a template edge.
 */
@Data
public class FlowTemplateEdgeForm {

    private String id;

    /**
     * Set from the template being saved, since the edge itself has no template id.
     */
    private String templateId;

    private String startId;

    private String nextId;

    private String type;

}
