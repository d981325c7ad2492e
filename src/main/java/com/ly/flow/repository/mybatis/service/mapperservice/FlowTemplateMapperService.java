/*
 * Hooks that run after a flow template is inserted or updated, and that fill template DTOs read
 * back from storage. On write, the form's context map is synced into per-key rows, with keys the
 * form no longer has removed, and the form's edges are stamped with the template id and saved in a
 * batch. On read, context values are rebuilt from their stored JSON and class name, and edges are
 * copied into DTOs. The nodes those edges touch are then loaded, wired to their Spring handler and
 * selector beans, and linked back into each edge. The annotation's injectOrder runs injectEdges
 * before injectNodes, which reads the edges list that injectEdges guarantees is non-null.
 */
package com.ly.flow.repository.mybatis.service.mapperservice;

import cn.hutool.core.convert.Convert;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.repository.IRepository;
import com.ly.flow.core.handler.interfaces.SimpleFlowCandidateSelector;
import com.ly.flow.core.handler.interfaces.SimpleFlowHandler;
import com.ly.flow.core.handler.interfaces.SimpleFlowSelector;
import com.ly.flow.repository.data.form.FlowTemplateForm;
import com.ly.flow.repository.data.vo.FlowEdgeDto;
import com.ly.flow.repository.data.vo.FlowNodeDto;
import com.ly.flow.repository.data.vo.FlowTemplateDto;
import com.ly.flow.repository.mybatis.model.entity.FlowNodeEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowTemplateContextEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowTemplateEdgeEntity;
import com.ly.flow.repository.mybatis.model.entity.FlowTemplateEntity;
import com.ly.flow.repository.mybatis.util.JsonUtil;
import com.ly.mybatis.mapperservice.annotation.Interceptor;
import com.ly.mybatis.mapperservice.service.join.Inject;
import com.ly.mybatis.mapperservice.service.join.SpringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

/**
 * {@link FlowTemplateEntity} 的自定义插入和更新后的逻辑
 */
@Interceptor(value = FlowTemplateEntity.class, insert = true, update = true, inject = true, injectOrder = {
	"injectEdges", "injectNodes" //指定了 POJO 属性注入的顺序
})
@Order(Ordered.HIGHEST_PRECEDENCE)
public class FlowTemplateMapperService {

	/**
	 * FlowTemplateEntity 插入或更新后的扩展逻辑
	 */
	public void postInsertOrUpdateContext(FlowTemplateForm form, FlowTemplateEntity entity) {
		// A null context means the form did not touch it, so stored rows stay. An empty map
		// instead deletes every context row of the template, because no notIn clause is added.
		if (form.getContext() != null) {
			LambdaUpdateWrapper<FlowTemplateContextEntity> wrapper = new LambdaUpdateWrapper<>();
			wrapper.eq(FlowTemplateContextEntity::getTemplateId, entity.getId());
			if (!form.getContext().isEmpty()) {
				wrapper.notIn(FlowTemplateContextEntity::getContextKey, form.getContext().keySet());
			}
			// Rows whose key is still in the form are kept here and then rewritten by the batch
			// save below. For example, stored keys a, b, c with form keys a, d delete b and c,
			// then save a and d.
			if (!SpringUtil.delete(FlowTemplateContextEntity.class, wrapper)) {
				throw new RuntimeException(FlowTemplateContextEntity.class.getSimpleName() + " 删除失败");
			}
			List<FlowTemplateContextEntity> contextEntities = form.getContext().entrySet()
				.parallelStream()
				.map(entry -> {
					FlowTemplateContextEntity e = new FlowTemplateContextEntity();
					e.setTemplateId(entity.getId());
					e.setContextKey(entry.getKey());
					// A null value yields "" for both value and class. A value whose serialization
					// fails gets "" for the value only, because obj2String returns null and
					// Optional.map turns null into empty. An Integer 1 is stored as "1" with class
					// java.lang.Integer.
					e.setContextValue(Optional.of(entry).map(Map.Entry::getValue).map(JsonUtil::obj2String).orElse(""));
					e.setContextValueClass(Optional.of(entry).map(Map.Entry::getValue).map(Object::getClass).map(Class::getName).orElse(""));
					return e;
				})
				.collect(Collectors.toList());

			// When the form's map was empty there is nothing to save, and the template is left
			// with no context rows after the delete above.
			if (!contextEntities.isEmpty()) {
				SpringUtil.saveOrUpdateBatch(contextEntities, IRepository.DEFAULT_BATCH_SIZE);
			}
		}
	}

	/**
	 * FlowTemplateEntity 插入或更新后的扩展逻辑
	 */
	public void postInsertOrUpdateEdge(FlowTemplateForm form, FlowTemplateEntity entity) {
		// A null edge list leaves stored edges untouched; each edge is stamped with the template
		// id before the batch save.
		if (form.getEdges() != null) {
			form.getEdges().parallelStream().forEach(edge -> edge.setTemplateId(entity.getId()));
			SpringUtil.saveOrUpdateFormBatch(form.getEdges(), IRepository.DEFAULT_BATCH_SIZE);
		}
	}

	public void injectContext(Collection<FlowTemplateDto> vos) {
		Inject<FlowTemplateDto> inject = new Inject<>();
		inject.from(FlowTemplateDto.class)
			.join(FlowTemplateContextEntity.class)
			.keyMap(FlowTemplateDto::getId)
			.onMap(FlowTemplateContextEntity::getTemplateId)
			.setFilter(contextEntity -> !Objects.equals(null, contextEntity.getContextValueClass()) && !"".equals(contextEntity.getContextValueClass()))
			.setCollector(Collectors.toMap(
				FlowTemplateContextEntity::getContextKey,
				contextEntity -> {
					try {
						// A class that cannot be loaded fails the whole injection, and so does
						// JSON that cannot be parsed, since toMap takes no null value.
						return JsonUtil.string2Obj(contextEntity.getContextValue(), Class.forName(contextEntity.getContextValueClass()));
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}))
			.set(FlowTemplateDto::setContext);
		inject.process(vos);

		//设置默认值
		for (FlowTemplateDto vo : vos) {
			// An empty map replaces null, so callers need not null-check the context.
			if (vo.getContext() == null) {
				vo.setContext(new HashMap<>());
			}
		}
	}


	public void injectEdges(Collection<FlowTemplateDto> vos) {
		Inject<FlowTemplateDto> inject = new Inject<>();
		inject.from(FlowTemplateDto.class)
			.join(FlowTemplateEdgeEntity.class)
			.keyMap(FlowTemplateDto::getId)
			.onMap(FlowTemplateEdgeEntity::getTemplateId)
			.setMap(edgeEntity -> {
				FlowEdgeDto edgeVo = new FlowEdgeDto();
				edgeVo.setId(edgeEntity.getId());
				edgeVo.setStartId(edgeEntity.getStartId());
				edgeVo.setNextId(edgeEntity.getNextId());
				edgeVo.setType(edgeEntity.getType());
				return edgeVo;
			})
			.setCollector(Collectors.toList())
			.set(FlowTemplateDto::setEdges);

		inject.process(vos);

		//设置默认值
		for (FlowTemplateDto vo : vos) {
			// injectNodes streams getEdges() of every template, so this empty default keeps a
			// template without edges from failing there.
			if (vo.getEdges() == null) {
				vo.setEdges(new ArrayList<>());
			}
		}
	}

	public void injectNodes(Collection<FlowTemplateDto> vos) {
		Inject<FlowTemplateDto> inject = new Inject<>();
		inject.from(FlowTemplateDto.class)
			.join(FlowNodeEntity.class)
			.keyFlatMap(templateVo -> templateVo.getEdges().parallelStream().flatMap(edgeDto ->
				Stream.of(edgeDto.getStartId(), edgeDto.getNextId())
			).distinct().collect(Collectors.toList()))
			.onMap(FlowNodeEntity::getId)
			.setMap(node -> {
				FlowNodeDto nodeDto = new FlowNodeDto();
				nodeDto.setId(node.getId());
				nodeDto.setName(node.getName());
				nodeDto.setAlias(node.getAlias());
				nodeDto.setCandidate(node.getCandidate());
				nodeDto.setFlowHandlers( //因为默认值为 null, 所以此处总是设置了默认值
					Optional.ofNullable(node.getFlowHandlers()).map(s-> Convert.toList(String.class, s)).orElseGet(ArrayList::new)
				);
				nodeDto.setFlowSelector(node.getFlowSelector());
				nodeDto.setFlowCandidateSelector(node.getFlowCandidateSelector());
				nodeDto.setType(node.getType());

				return nodeDto;
			})
			.setMap(nodeDto -> {
				nodeDto.setSimpleFlowHandlers(
					nodeDto.getFlowHandlers()
						.parallelStream()
						.flatMap(flowHandler -> {
							try {
								return SpringUtil.getBeansOfType(Class.forName(flowHandler)).values().parallelStream().map(SimpleFlowHandler.class::cast);
							} catch (Exception e) {
								e.printStackTrace();
								return Stream.empty();
							}
						})
						.collect(Collectors.toList())
				);

				return nodeDto;
			})
			.setMap(nodeDto -> {
				// Null and "" both mean no selector. A failed lookup is printed, and the selector
				// stays null.
				if (!Objects.equals(null, nodeDto.getFlowSelector()) && !"".equals(nodeDto.getFlowSelector())) {
					try {
						nodeDto.setSimpleFlowSelector((SimpleFlowSelector)SpringUtil.getBean(Class.forName(nodeDto.getFlowSelector())));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return nodeDto;
			})
			.setMap(nodeDto -> {
				// The same rule as for the flow selector applies to the candidate selector bean.
				if (!Objects.equals(null, nodeDto.getFlowCandidateSelector()) && !"".equals(nodeDto.getFlowCandidateSelector())) {
					try {
						nodeDto.setSimpleFlowCandidateSelector((SimpleFlowCandidateSelector)SpringUtil.getBean(Class.forName(nodeDto.getFlowCandidateSelector())));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return nodeDto;
			})
			.setCollector(Collectors.toMap(FlowNodeDto::getId, Function.identity()))
			.set(FlowTemplateDto::setNodes)
			.set((flowTemplateDto, nodeDtoMap) -> {
				// An edge whose start or next id has no loaded node gets null on that side.
				for (FlowEdgeDto edge : flowTemplateDto.getEdges()) {
					edge.setStart(nodeDtoMap.get(edge.getStartId()));
					edge.setNext(nodeDtoMap.get(edge.getNextId()));
				}
			});

		inject.process(vos);
	}
}
