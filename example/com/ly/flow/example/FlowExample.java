/*
 * Starts a Spring Boot context on a fresh in-memory H2 database and saves a two-node leave
 * template and one running instance through the repository bean. It then reads both back by id and
 * prints them. The startup arguments set the datasource, the schema script and quieter output
 * without a properties file. All sync calls run before the two queries.
 */
package com.ly.flow.example;

import com.ly.flow.core.engine.SimpleFlowRepository;
import com.ly.flow.core.model.base.SimpleFlowEdge;
import com.ly.flow.core.model.base.SimpleFlowHistory;
import com.ly.flow.core.model.base.SimpleFlowInstance;
import com.ly.flow.core.model.base.SimpleFlowNode;
import com.ly.flow.core.model.base.SimpleFlowNodeInstance;
import com.ly.flow.core.model.base.SimpleFlowTemplate;
import com.ly.flow.repository.mybatis.annotation.EnableSimpleFlow;

import java.util.List;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Saves a template and an instance of it through the SimpleFlowRepository bean, on an in-memory H2
 * database made from flow-schema.sql, and prints what it reads back.
 */
@SpringBootApplication
@EnableSimpleFlow
public class FlowExample {

    public static void main(String[] args) {
        // Arguments passed to SpringApplication.run take precedence over other property sources.
        // Try-with-resources closes the context, and with it the datasource beans, when main ends
        // or throws.
        try (ConfigurableApplicationContext context = SpringApplication.run(FlowExample.class,
            "--spring.datasource.url=jdbc:h2:mem:example", "--spring.sql.init.schema-locations=classpath:flow-schema.sql",
            "--spring.main.banner-mode=off", "--mybatis-plus.global-config.banner=false", "--logging.level.root=warn")) {
            // getBean throws if the context holds no bean of this type, or more than one without a
            // primary.
            SimpleFlowRepository repository = context.getBean(SimpleFlowRepository.class);

            SimpleFlowNode apply = node("apply", "Apply");
            SimpleFlowNode approve = node("approve", "Approve");
            // Both nodes are saved on their own before the template, whose single edge refers to
            // them only by the ids "apply" and "approve".
            repository.syncFlowTemplateNode(apply);
            repository.syncFlowTemplateNode(approve);
            SimpleFlowEdge edge = new SimpleFlowEdge();
            edge.setId("apply-approve");
            edge.setStartId("apply");
            edge.setNextId("approve");
            SimpleFlowTemplate template = new SimpleFlowTemplate();
            template.setId("leave");
            // Map.of and List.of give immutable collections that reject null, so every key and
            // value passed here must be set.
            template.setContext(Map.of("maxDays", 10));
            template.setEdges(List.of(edge));
            repository.syncFlowTemplate(template);

            SimpleFlowNodeInstance nodeInstance = new SimpleFlowNodeInstance();
            nodeInstance.setId("leave-1-apply");
            // This id matches both the key and the id of the node placed in the instance's nodes
            // map below, not the template node "apply".
            nodeInstance.setNodeId("leave-1-node-apply");
            nodeInstance.setFormData(Map.of("days", 3));
            nodeInstance.setApprovers(List.of("alice"));
            SimpleFlowHistory history = new SimpleFlowHistory();
            history.setId("leave-1-history");
            // The history refers to its node instance only through this id, taken from the object
            // built just above.
            history.setNodeInstanceId(nodeInstance.getId());
            history.setApprover("alice");
            history.setResult("agree");
            SimpleFlowInstance instance = new SimpleFlowInstance();
            instance.setId("leave-1");
            instance.setTemplateId("leave");
            instance.setNodes(Map.of("leave-1-node-apply", node("leave-1-node-apply", "Apply")));
            instance.setNodeInstances(Map.of(nodeInstance.getId(), nodeInstance));
            instance.setCurrentNodeInstanceIds(List.of(nodeInstance.getId()));
            instance.setHistories(List.of(history));
            repository.syncFlowInstance(instance);

            // The output comes from Lombok's generated toString, which prints every field; a null
            // result prints as "template: null".
            System.out.println("template: " + repository.queryFlowTemplate("leave"));
            System.out.println("instance: " + repository.queryFlowInstance("leave-1"));
        }
    }

    /**
     * Builds a node with only id and name set; every handler, selector, alias and type field stays
     * null.
     */
    private static SimpleFlowNode node(String id, String name) {
        SimpleFlowNode node = new SimpleFlowNode();
        node.setId(id);
        node.setName(name);
        return node;
    }
}
