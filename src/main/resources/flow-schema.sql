-- Database schema for the simple_flow_* tables of the MyBatis-Plus flow repository.

CREATE TABLE IF NOT EXISTS simple_flow_template (
    id varchar(64) PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS simple_flow_template_context (
    id                  varchar(64) PRIMARY KEY,
    template_id         varchar(64),
    context_key         varchar(255),
    context_value       text,
    context_value_class varchar(255)
);

CREATE TABLE IF NOT EXISTS simple_flow_template_edge (
    id          varchar(64) PRIMARY KEY,
    template_id varchar(64),
    start_id    varchar(64),
    next_id     varchar(64),
    type        varchar(255)
);

CREATE TABLE IF NOT EXISTS simple_flow_node (
    id                      varchar(64) PRIMARY KEY,
    name                    varchar(255),
    alias                   varchar(255),
    candidate               varchar(255),
    type                    varchar(255),
    flow_handlers           varchar(1024),
    flow_selector           varchar(255),
    flow_candidate_selector varchar(255)
);

CREATE TABLE IF NOT EXISTS simple_flow_instance (
    id          varchar(64) PRIMARY KEY,
    template_id varchar(64)
);

CREATE TABLE IF NOT EXISTS simple_flow_instance_node (
    id                      varchar(64) PRIMARY KEY,
    instance_id             varchar(64),
    name                    varchar(255),
    alias                   varchar(255),
    candidate               varchar(255),
    type                    varchar(255),
    flow_handlers           varchar(1024),
    flow_selector           varchar(255),
    flow_candidate_selector varchar(255)
);

CREATE TABLE IF NOT EXISTS simple_flow_instance_edge (
    id          varchar(64) PRIMARY KEY,
    instance_id varchar(64),
    start_id    varchar(64),
    next_id     varchar(64),
    type        varchar(255)
);

CREATE TABLE IF NOT EXISTS simple_flow_instance_context (
    id                  varchar(64) PRIMARY KEY,
    instance_id         varchar(64),
    context_key         varchar(255),
    context_value       text,
    context_value_class varchar(255)
);

CREATE TABLE IF NOT EXISTS simple_flow_instance_node_instance (
    id               varchar(64) PRIMARY KEY,
    instance_id      varchar(64),
    node_instance_id varchar(64)
);

CREATE TABLE IF NOT EXISTS simple_flow_instance_current_node_instance (
    id               varchar(64) PRIMARY KEY,
    instance_id      varchar(64),
    node_instance_id varchar(64)
);

CREATE TABLE IF NOT EXISTS simple_flow_node_instance (
    id      varchar(64) PRIMARY KEY,
    node_id varchar(64)
);

CREATE TABLE IF NOT EXISTS simple_flow_node_instance_prev (
    id                    varchar(64) PRIMARY KEY,
    node_instance_id      varchar(64),
    prev_node_instance_id varchar(64)
);

CREATE TABLE IF NOT EXISTS simple_flow_node_instance_approver (
    id               varchar(64) PRIMARY KEY,
    node_instance_id varchar(64),
    approver         varchar(255)
);

CREATE TABLE IF NOT EXISTS simple_flow_node_instance_origin_approver (
    id               varchar(64) PRIMARY KEY,
    node_instance_id varchar(64),
    approver         varchar(255)
);

CREATE TABLE IF NOT EXISTS simple_flow_node_instance_form (
    id               varchar(64) PRIMARY KEY,
    node_instance_id varchar(64),
    form_key         varchar(255),
    form_value       text,
    form_value_class varchar(255),
    approver         varchar(255)
);

CREATE TABLE IF NOT EXISTS simple_flow_node_instance_global_form (
    id               varchar(64) PRIMARY KEY,
    node_instance_id varchar(64),
    form_key         varchar(255),
    form_value       text,
    form_value_class varchar(255)
);

CREATE TABLE IF NOT EXISTS simple_flow_history (
    id               varchar(64) PRIMARY KEY,
    instance_id      varchar(64),
    prev_id          varchar(64),
    node_instance_id varchar(64),
    result           varchar(255),
    approver         varchar(255)
);

CREATE TABLE IF NOT EXISTS simple_flow_history_form (
    id               varchar(64) PRIMARY KEY,
    history_id       varchar(64),
    form_key         varchar(255),
    form_value       text,
    form_value_class varchar(255)
);
