/*
 * Tests the repository end to end inside the Spring Boot test context: each test writes fixtures
 * through the repository's sync methods and reads them back with its query methods. The helpers
 * syncTemplate and syncInstance build templates and instances from plain ids and assert that every
 * write succeeds, so a failing sync stops the test at its source. Every test takes a fresh id
 * prefix from one static counter, because all tests share one context and its database, and rows
 * from another test must not match. Several tests sync the same object a second time to check that
 * entries left out are removed, not merged.
 */
package com.ly.flow.repository.mybatis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ly.flow.core.engine.SimpleFlowEngine;
import com.ly.flow.core.engine.SimpleFlowRepository;
import com.ly.flow.core.model.base.SimpleFlowEdge;
import com.ly.flow.core.model.base.SimpleFlowHistory;
import com.ly.flow.core.model.base.SimpleFlowInstance;
import com.ly.flow.core.model.base.SimpleFlowNode;
import com.ly.flow.core.model.base.SimpleFlowNodeInstance;
import com.ly.flow.core.model.base.SimpleFlowTemplate;
import com.ly.flow.repository.mybatis.config.FlowConfiguration;
import com.ly.flow.repository.mybatis.service.business.FlowRepositoryService;
import com.ly.flow.repository.mybatis.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

/**
 * Each job of the repository through the SimpleFlowRepository bean of an application with @EnableSimpleFlow.
 */
@SpringBootTest
class FlowRepositoryServiceTest {

    /**
     * Gives each test its own prefix, so the first test to run uses "t1" or "i1", the next "t2" or
     * "i2", whatever order JUnit picks.
     */
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    @Autowired
    private SimpleFlowRepository repository;

    @Autowired
    private SimpleFlowEngine engine;

    /**
     * These are the context's own beans; the tests compare them with assertSame against what the
     * repository resolves from class names stored on nodes.
     */
    @Autowired
    private FlowTestApplication.Handler handler;

    @Autowired
    private FlowTestApplication.Selector selector;

    @Autowired
    private FlowTestApplication.CandidateSelector candidateSelector;

    @Test
    void enablingGivesTheRepositoryAndAnEngineConfiguredInOrder() {
        // The configurations were declared second before first, so the recorded order shows that
        // @Order was followed; APPLIED is static and filled while the shared context starts.
        assertInstanceOf(FlowRepositoryService.class, repository);
        assertSame(repository, engine.getRepository());
        assertEquals(List.of(Map.entry("first", engine), Map.entry("second", engine)), FlowTestApplication.APPLIED);
    }

    @Test
    void anApplicationsOwnRepositoryReplacesTheDefault() {
        SimpleFlowRepository own = Mockito.mock(SimpleFlowRepository.class);
        // Builds a separate, minimal context from FlowConfiguration and a mock repository, without
        // the test application, to show that the application's bean is used and the engine is
        // wired to it.
        new ApplicationContextRunner().withBean(SimpleFlowRepository.class, () -> own)
            .withUserConfiguration(FlowConfiguration.class)
            .run(context -> {
                assertSame(own, context.getBean(SimpleFlowRepository.class));
                assertSame(own, context.getBean(SimpleFlowEngine.class).getRepository());
            });
    }

    @Test
    void templateComesBackWithTypedContextEdgesAndNodeBeans() {
        String id = "t" + SEQUENCE.incrementAndGet();
        // Writes two nodes and a template whose one edge runs from start to approve.
        SimpleFlowTemplate template = syncTemplate(id);

        SimpleFlowTemplate read = repository.queryFlowTemplate(id);
        // Map equality needs the number back as Integer 3, so this also checks that the context
        // keeps value types.
        assertEquals(Map.of("days", 3, "title", "leave"), read.getContext());
        assertEquals(1, read.getEdges().size());
        SimpleFlowEdge edge = read.getEdges().get(0);
        assertEquals("start", edge.getStart().getName());
        assertEquals("approve", edge.getNext().getName());
        // The template was given only an edge, so the node map, keyed by node id, is built from
        // the edge's two ends; that gives the count of 2 checked below.
        SimpleFlowNode start = read.getNodes().get(id + "-start");
        // The node stores only a class name; the read returns the matching bean from the context.
        assertEquals(List.of(handler), start.getSimpleFlowHandlers());
        assertSame(selector, start.getSimpleFlowSelector());
        assertSame(candidateSelector, start.getSimpleFlowCandidateSelector());
        assertEquals(2, read.getNodes().size());

        // The HashMap made in syncTemplate is mutable, so a key can be dropped; after the second
        // sync the stored context must lose it rather than keep the old entry.
        template.getContext().remove("title");
        assertTrue(repository.syncFlowTemplate(template));
        assertEquals(Map.of("days", 3), repository.queryFlowTemplate(id).getContext());

        // A template with no context and no edges reads back with an empty edge list, not null.
        SimpleFlowTemplate bare = new SimpleFlowTemplate();
        bare.setId(id + "-bare");
        assertTrue(repository.syncFlowTemplate(bare));
        assertEquals(List.of(), repository.queryFlowTemplate(id + "-bare").getEdges());
    }

    @Test
    void templateNodeAndEdgeComeBackById() {
        String id = "t" + SEQUENCE.incrementAndGet();
        syncTemplate(id);

        SimpleFlowNode node = repository.queryFlowTemplateNode(id + "-start");
        assertEquals("start", node.getName());
        // getFlowHandlers gives the stored class names, unlike getSimpleFlowHandlers, which gives
        // the resolved beans.
        assertEquals(List.of(FlowTestApplication.Handler.class.getName()), node.getFlowHandlers());
        SimpleFlowEdge edge = repository.queryFlowTemplateEdge(id + "-edge");
        assertEquals(id + "-approve", edge.getNextId());
    }

    @Test
    void instanceComesBackWithAllItsPartsAndCurrentIdsAreReplaced() {
        String id = "i" + SEQUENCE.incrementAndGet();
        // The instance points at id-template, so that template is synced first to check it is read
        // back whole with its two nodes.
        syncTemplate(id + "-template");
        SimpleFlowInstance instance = syncInstance(id);

        SimpleFlowInstance read = repository.queryFlowInstance(id);
        assertEquals(id + "-template", read.getTemplate().getId());
        assertEquals(2, read.getTemplate().getNodes().size());
        assertEquals(Map.of("amount", 120), read.getContext());
        assertEquals(Set.of(id + "-a", id + "-b"), read.getNodes().keySet());
        // Only node a names a handler, and it resolves to the shared bean.
        assertSame(handler, read.getNodes().get(id + "-a").getSimpleFlowHandlers().get(0));
        assertEquals("a", read.getEdges().get(0).getStart().getName());
        assertEquals("b", read.getEdges().get(0).getNext().getName());
        assertEquals(Set.of(id + "-na", id + "-nb"), read.getNodeInstances().keySet());
        assertEquals("a", read.getNodeInstances().get(id + "-na").getNode().getName());
        // Set.copyOf makes the check ignore the order of the current ids.
        assertEquals(Set.of(id + "-na", id + "-nb"), Set.copyOf(read.getCurrentNodeInstanceIds()));
        assertEquals("agree", read.getHistories().get(0).getResult());
        // The helper never sets an instance id on the history; the sync is expected to fill it in
        // from the instance.
        assertEquals(id, read.getHistories().get(0).getInstanceId());

        // Syncing with one current id where there were two must leave only that one, so the list
        // is replaced, not added to.
        instance.setCurrentNodeInstanceIds(List.of(id + "-nb"));
        assertTrue(repository.syncFlowInstance(instance));
        assertEquals(List.of(id + "-nb"), repository.queryFlowInstance(id).getCurrentNodeInstanceIds());
    }

    @Test
    void instanceNodeAndEdgeComeBackById() {
        String id = "i" + SEQUENCE.incrementAndGet();
        // The template is not synced here; reading single nodes and edges by id does not depend on
        // it.
        syncInstance(id);

        assertEquals("b", repository.queryFlowInstanceNode(id + "-b").getName());
        SimpleFlowEdge edge = repository.queryFlowInstanceEdge(id + "-edge");
        assertEquals(id + "-a", edge.getStartId());
    }

    @Test
    void nodeInstanceComesBackWithFormsApproversAndNodeAndDropsWhatASecondSyncLeavesOut() {
        String id = "i" + SEQUENCE.incrementAndGet();
        syncInstance(id);
        SimpleFlowNodeInstance nodeInstance = new SimpleFlowNodeInstance();
        nodeInstance.setId(id + "-nb");
        nodeInstance.setNodeId(id + "-b");
        nodeInstance.setPrevNodeInstanceIds(List.of(id + "-na"));
        // Wrapped in HashMap so the second half can remove entries from the same object.
        nodeInstance.setFormData(new HashMap<>(Map.of("reason", "ill", "days", 2)));
        // Local form data is kept per approver, each with its own map.
        nodeInstance.setLocalFormData(new HashMap<>(Map.of("alice", Map.of("ok", true), "bob", Map.of("ok", false))));
        nodeInstance.setApprovers(List.of("alice", "bob"));
        nodeInstance.setOriginApprovers(List.of("carol"));
        assertTrue(repository.syncFlowNodeInstance(nodeInstance));

        SimpleFlowNodeInstance read = repository.queryFlowNodeInstance(id + "-nb");
        assertEquals(List.of(id + "-na"), read.getPrevNodeInstanceIds());
        assertEquals(Map.of("reason", "ill", "days", 2), read.getFormData());
        assertEquals(Map.of("alice", Map.of("ok", true), "bob", Map.of("ok", false)), read.getLocalFormData());
        // Approvers may come back in any order, hence the set comparison.
        assertEquals(Set.of("alice", "bob"), Set.copyOf(read.getApprovers()));
        assertEquals(List.of("carol"), read.getOriginApprovers());
        assertEquals("b", read.getNode().getName());

        // The second sync drops one form field, one approver's local data, one approver and all
        // previous ids; each must disappear from the stored copy.
        nodeInstance.getFormData().remove("days");
        nodeInstance.getLocalFormData().remove("bob");
        nodeInstance.setApprovers(List.of("alice"));
        nodeInstance.setPrevNodeInstanceIds(List.of());
        assertTrue(repository.syncFlowNodeInstance(nodeInstance));
        read = repository.queryFlowNodeInstance(id + "-nb");
        assertEquals(Map.of("reason", "ill"), read.getFormData());
        assertEquals(Map.of("alice", Map.of("ok", true)), read.getLocalFormData());
        assertEquals(List.of("alice"), read.getApprovers());
        // An empty list of previous ids reads back as an empty list, not null.
        assertEquals(List.of(), read.getPrevNodeInstanceIds());
    }

    @Test
    void historyComesBackWithFormNodeInstanceAndPreviousHistory() {
        String id = "i" + SEQUENCE.incrementAndGet();
        syncInstance(id);
        // The first history has no previous one; the second links to it through prevId.
        SimpleFlowHistory first = history(id + "-h1", id + "-na", null);
        first.setFormData(Map.of("comment", "fine"));
        assertTrue(repository.syncFlowHistory(first));
        SimpleFlowHistory second = history(id + "-h2", id + "-nb", id + "-h1");
        second.setFormData(Map.of("score", 5));
        assertTrue(repository.syncFlowHistory(second));

        SimpleFlowHistory read = repository.queryFlowHistory(id + "-h2");
        assertEquals(Map.of("score", 5), read.getFormData());
        assertEquals(id + "-b", read.getNodeInstance().getNodeId());
        // The previous history is loaded with its own form data, not just its id.
        assertEquals(Map.of("comment", "fine"), read.getPrevHistory().getFormData());
    }

    @Test
    void failuresAreReportedAsTheCallersExpect() {
        // A missing instance is reported by throwing, with exactly this message, not by returning
        // null.
        RuntimeException missing = assertThrows(RuntimeException.class, () -> repository.queryFlowInstance("no-such-instance"));
        assertEquals("查询流程实例失败", missing.getMessage());

        // A 300-character name is expected to make the write fail, which syncFlowTemplateNode
        // reports as false rather than by throwing.
        SimpleFlowNode tooLong = node("t" + SEQUENCE.incrementAndGet(), "x".repeat(300));
        assertFalse(repository.syncFlowTemplateNode(tooLong));

        // Malformed JSON gives null instead of an exception.
        assertNull(JsonUtil.string2Obj("{not json", Integer.class));
    }

    /**
     * The nodes are written first and on their own; the template carries only the edge, whose
     * start and next ids the read-back uses to find them.
     */
    private SimpleFlowTemplate syncTemplate(String id) {
        SimpleFlowNode start = node(id + "-start", "start");
        // Handler, selector and candidate selector are given by class name, which the read turns
        // into the test application's beans.
        start.setFlowHandlers(List.of(FlowTestApplication.Handler.class.getName()));
        start.setFlowSelector(FlowTestApplication.Selector.class.getName());
        start.setFlowCandidateSelector(FlowTestApplication.CandidateSelector.class.getName());
        assertTrue(repository.syncFlowTemplateNode(start));
        assertTrue(repository.syncFlowTemplateNode(node(id + "-approve", "approve")));
        SimpleFlowTemplate template = new SimpleFlowTemplate();
        template.setId(id);
        // Mutable, because templateComesBackWithTypedContextEdgesAndNodeBeans removes a key and
        // syncs the same template again.
        template.setContext(new HashMap<>(Map.of("days", 3, "title", "leave")));
        template.setEdges(List.of(edge(id + "-edge", id + "-start", id + "-approve")));
        assertTrue(repository.syncFlowTemplate(template));
        return template;
    }

    /**
     * An instance of template id-template with nodes a and b, an edge between them, node instances na
     * and nb of them, both current, and one history.
     */
    private SimpleFlowInstance syncInstance(String id) {
        SimpleFlowNode a = node(id + "-a", "a");
        a.setFlowHandlers(List.of(FlowTestApplication.Handler.class.getName()));
        SimpleFlowInstance instance = new SimpleFlowInstance();
        instance.setId(id);
        // Only a reference: callers that need the template read back must sync it themselves, as
        // instanceComesBackWithAllItsPartsAndCurrentIdsAreReplaced does.
        instance.setTemplateId(id + "-template");
        instance.setContext(Map.of("amount", 120));
        instance.setNodes(Map.of(a.getId(), a, id + "-b", node(id + "-b", "b")));
        instance.setEdges(List.of(edge(id + "-edge", id + "-a", id + "-b")));
        instance.setNodeInstances(Map.of(id + "-na", nodeInstance(id + "-na", id + "-a"), id + "-nb", nodeInstance(id + "-nb", id + "-b")));
        // Both node instances start out current; nodeInstanceComesBack… and the instance test rely
        // on ids ending in -na and -nb.
        instance.setCurrentNodeInstanceIds(new ArrayList<>(List.of(id + "-na", id + "-nb")));
        // The only history, h0, on node instance na with no previous history; its result is
        // checked as "agree".
        SimpleFlowHistory history = history(id + "-h0", id + "-na", null);
        history.setResult("agree");
        instance.setHistories(List.of(history));
        assertTrue(repository.syncFlowInstance(instance));
        return instance;
    }

    private static SimpleFlowNode node(String id, String name) {
        SimpleFlowNode node = new SimpleFlowNode();
        node.setId(id);
        node.setName(name);
        return node;
    }

    private static SimpleFlowEdge edge(String id, String startId, String nextId) {
        SimpleFlowEdge edge = new SimpleFlowEdge();
        edge.setId(id);
        edge.setStartId(startId);
        edge.setNextId(nextId);
        return edge;
    }

    private static SimpleFlowNodeInstance nodeInstance(String id, String nodeId) {
        SimpleFlowNodeInstance nodeInstance = new SimpleFlowNodeInstance();
        nodeInstance.setId(id);
        nodeInstance.setNodeId(nodeId);
        return nodeInstance;
    }

    /**
     * prevId may be null for a history that starts the chain.
     */
    private static SimpleFlowHistory history(String id, String nodeInstanceId, String prevId) {
        SimpleFlowHistory history = new SimpleFlowHistory();
        history.setId(id);
        history.setNodeInstanceId(nodeInstanceId);
        history.setPrevId(prevId);
        return history;
    }
}
