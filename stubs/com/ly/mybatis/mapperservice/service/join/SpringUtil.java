package com.ly.mybatis.mapperservice.service.join;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.TableFieldInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.extension.toolkit.SqlHelper;
import com.ly.mybatis.mapperservice.annotation.Interceptor;
import com.ly.mybatis.mapperservice.annotation.Relation;
import com.ly.mybatis.mapperservice.model.Result;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.ResolvableType;
import org.springframework.core.annotation.AnnotationAwareOrderComparator;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Stand-in for the maker's mapper-service library (com.ly.mybatis.mapperservice), which no registry
 * serves: static access to the application context and to the rows of MyBatis-Plus entities, running
 * the {@link Interceptor} hooks of an entity around its saves and reads.
 */
public class SpringUtil implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static <T> T getBean(Class<T> type) {
        return context.getBean(type);
    }

    public static <T> Map<String, T> getBeansOfType(Class<T> type) {
        return context.getBeansOfType(type);
    }

    /**
     * The row with that id, as the DTO of the entity's inject interceptors with their inject methods run
     * on it, or as the entity itself where there are none.
     */
    @SuppressWarnings("unchecked")
    public static <R> Result<R> detail(Class<?> entityClass, Serializable id) {
        try {
            Object row = execute(entityClass, mapper -> mapper.selectById(id));
            Class<?> dtoClass = dtoClass(entityClass);
            if (row != null && dtoClass != null) {
                row = inject(entityClass, List.of(row), dtoClass).get(0);
            }
            return Result.of((R) row);
        } catch (RuntimeException e) {
            return Result.fail(e);
        }
    }

    /**
     * Saves the form as its entity (FlowXForm as FlowXEntity); any exception gives a failed result.
     */
    public static <E> Result<E> insertOrUpdateForm(Object form) {
        try {
            return Result.of(save(form));
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Result.fail(e);
        }
    }

    public static void saveOrUpdateFormBatch(Collection<?> forms, int batchSize) {
        forms.forEach(SpringUtil::save);
    }

    /**
     * Writes the entities by id, one at a time; one without an id updates the stored row of its
     * {@link Relation} indexes where there is one, else it is inserted.
     */
    public static void saveOrUpdateBatch(Collection<?> entities, int batchSize) {
        for (Object entity : entities) {
            TableInfo table = TableInfoHelper.getTableInfo(entity.getClass());
            Relation relation = entity.getClass().getAnnotation(Relation.class);
            boolean stored = stored(table, entity);
            if (table.getPropertyValue(entity, table.getKeyProperty()) == null && relation != null) {
                QueryWrapper<Object> wrapper = new QueryWrapper<>();
                for (String property : relation.indexes()) {
                    wrapper.eq(column(table, property), table.getPropertyValue(entity, property));
                }
                Object row = execute(entity.getClass(), mapper -> mapper.selectList(wrapper)).stream().findFirst().orElse(null);
                if (row != null) {
                    table.setPropertyValue(entity, table.getKeyProperty(), table.getPropertyValue(row, table.getKeyProperty()));
                    stored = true;
                }
            }
            write(table, entity, stored);
        }
    }

    /**
     * True where the delete ran, whatever it deleted.
     */
    @SuppressWarnings("unchecked")
    public static <E> boolean delete(Class<E> entityClass, Wrapper<E> wrapper) {
        try {
            execute(entityClass, mapper -> mapper.delete((Wrapper<Object>) (Wrapper<?>) wrapper));
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Class<?> entityClass, Wrapper<?> wrapper) {
        return execute(entityClass, mapper -> mapper.selectList((Wrapper<Object>) wrapper));
    }

    /**
     * Copies the rows into dtoClass and runs the entity's inject methods on them.
     */
    static <D> List<D> inject(Class<?> entityClass, List<?> rows, Class<D> dtoClass) {
        List<D> dtos = rows.stream().map(row -> {
            D dto = BeanUtils.instantiateClass(dtoClass);
            BeanUtils.copyProperties(row, dto);
            return dto;
        }).collect(Collectors.toList());
        invoke(entityClass, Interceptor::inject, "inject", dtos);
        return dtos;
    }

    private static <E> E save(Object form) {
        String name = form.getClass().getSimpleName().replaceAll("Form$", "Entity");
        TableInfo table = TableInfoHelper.getTableInfos().stream()
            .filter(info -> info.getEntityType().getSimpleName().equals(name))
            .findFirst().orElseThrow(() -> new IllegalArgumentException("no entity " + name));
        @SuppressWarnings("unchecked")
        E entity = (E) BeanUtils.instantiateClass(table.getEntityType());
        BeanUtils.copyProperties(form, entity);
        boolean stored = stored(table, entity);
        Predicate<Interceptor> allowed = stored ? Interceptor::update : Interceptor::insert;
        invoke(table.getEntityType(), allowed, "beforeInsertOrUpdate", form, entity);
        write(table, entity, stored);
        PropertyAccessorFactory.forBeanPropertyAccess(form).setPropertyValue("id", table.getPropertyValue(entity, table.getKeyProperty()));
        invoke(table.getEntityType(), allowed, "postInsertOrUpdate", form, entity);
        return entity;
    }

    private static boolean stored(TableInfo table, Object entity) {
        Object id = table.getPropertyValue(entity, table.getKeyProperty());
        return id != null && execute(table.getEntityType(), mapper -> mapper.selectById((Serializable) id)) != null;
    }

    /**
     * Updates a stored row by id, where it has a value to set, else inserts it.
     */
    private static void write(TableInfo table, Object entity, boolean stored) {
        if (stored) {
            if (table.getFieldList().stream().anyMatch(field -> table.getPropertyValue(entity, field.getProperty()) != null)) {
                execute(table.getEntityType(), mapper -> mapper.updateById(entity));
            }
        } else {
            execute(table.getEntityType(), mapper -> mapper.insert(entity));
        }
    }

    private static String column(TableInfo table, String property) {
        return table.getFieldList().stream().filter(field -> field.getProperty().equals(property))
            .map(TableFieldInfo::getColumn).findFirst().orElseThrow(() -> new IllegalArgumentException("no column " + property));
    }

    @SuppressWarnings("unchecked")
    private static <R> R execute(Class<?> entityClass, Function<BaseMapper<Object>, R> call) {
        return SqlHelper.execute((Class<Object>) entityClass, (BaseMapper<Object> mapper) -> call.apply(mapper));
    }

    /**
     * The element type of the first inject method of the entity's interceptors, or null.
     */
    private static Class<?> dtoClass(Class<?> entityClass) {
        return interceptors(entityClass, Interceptor::inject).stream()
            .flatMap(bean -> methods(bean, "inject").stream())
            .map(method -> ResolvableType.forMethodParameter(method, 0).asCollection().resolveGeneric(0))
            .findFirst().orElse(null);
    }

    /**
     * Runs the public methods named prefix… that take these arguments, interceptor by interceptor in
     * their order, and within one those of injectOrder first.
     */
    private static void invoke(Class<?> entityClass, Predicate<Interceptor> allowed, String prefix, Object... args) {
        for (Object bean : interceptors(entityClass, allowed)) {
            for (Method method : methods(bean, prefix)) {
                Class<?>[] types = method.getParameterTypes();
                if (types.length == args.length && IntStream.range(0, types.length).allMatch(i -> types[i].isInstance(args[i]))) {
                    ReflectionUtils.invokeMethod(method, bean, args);
                }
            }
        }
    }

    private static List<Object> interceptors(Class<?> entityClass, Predicate<Interceptor> allowed) {
        return context.getBeansWithAnnotation(Interceptor.class).values().stream()
            .filter(bean -> {
                Interceptor interceptor = AnnotationUtils.findAnnotation(bean.getClass(), Interceptor.class);
                return interceptor.value() == entityClass && allowed.test(interceptor);
            })
            .sorted(AnnotationAwareOrderComparator.INSTANCE)
            .collect(Collectors.toList());
    }

    private static List<Method> methods(Object bean, String prefix) {
        List<String> order = Arrays.asList(AnnotationUtils.findAnnotation(bean.getClass(), Interceptor.class).injectOrder());
        return Arrays.stream(bean.getClass().getMethods())
            .filter(method -> method.getName().startsWith(prefix))
            .sorted(Comparator.<Method>comparingInt(method -> order.contains(method.getName()) ? order.indexOf(method.getName()) : order.size())
                .thenComparing(Method::getName))
            .collect(Collectors.toList());
    }
}
