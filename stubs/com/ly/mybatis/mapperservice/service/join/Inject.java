package com.ly.mybatis.mapperservice.service.join;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.core.toolkit.LambdaUtils;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stand-in for the maker's mapper-service library (com.ly.mybatis.mapperservice), which no registry
 * serves: joins the rows of another table onto a batch of objects, with one query a join (its column IN
 * the keys of the whole batch), and hands what each object found to its setters. An object that finds
 * nothing is left as it was.
 */
public class Inject<T> {

    private Join<T, ?, ?> join;

    public Inject<T> from(Class<T> type) {
        return this;
    }

    public <J> Join<T, T, J> join(Class<J> type) {
        Join<T, T, J> first = new Join<>(type);
        join = first;
        return first;
    }

    public void process(Collection<T> sources) {
        if (join != null) {
            join.process(sources.stream().map(source -> new Group<>(source, List.<Object>of(source))).collect(Collectors.toList()));
        }
    }

    /**
     * A root object and the objects that give its keys: itself, or after sub() what the join before
     * found for it.
     */
    private record Group<T>(T root, List<Object> items) {
    }

    /**
     * A join of J rows (entity or DTO) keyed from S objects, whose results, now of type V, go to T.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static class Join<T, S, V> {

        private final Class<?> type;

        private Function<Object, Collection<?>> keys;

        private SFunction on;

        private SFunction column;

        private final List<Function<Stream<Object>, Stream<Object>>> steps = new ArrayList<>();

        private final List<BiConsumer<T, Object>> eachSetters = new ArrayList<>();

        private Collector<Object, ?, ?> collector;

        private final List<BiConsumer<T, Object>> collectedSetters = new ArrayList<>();

        private Join<T, ?, ?> next;

        private Join(Class<?> type) {
            this.type = type;
        }

        public Join<T, S, V> keyMap(Function<? super S, ?> keyMap) {
            keys = source -> Stream.ofNullable(((Function<Object, ?>) keyMap).apply(source)).collect(Collectors.toList());
            return this;
        }

        public Join<T, S, V> keyFlatMap(Function<? super S, ? extends Collection<?>> keyFlatMap) {
            keys = (Function) keyFlatMap;
            return this;
        }

        /**
         * The key of a joined object; for an entity also the column that is queried.
         */
        public Join<T, S, V> onMap(SFunction<V, ?> onMap) {
            on = onMap;
            return this;
        }

        /**
         * The entity column that is queried where the join reads a DTO.
         */
        public <E> Join<T, S, V> onColumn(SFunction<E, ?> onColumn) {
            column = onColumn;
            return this;
        }

        public Join<T, S, V> setFilter(Predicate<? super V> filter) {
            steps.add(stream -> stream.filter((Predicate) filter));
            return this;
        }

        public <R> Join<T, S, R> setMap(Function<? super V, ? extends R> map) {
            steps.add(stream -> stream.map((Function) map));
            return (Join<T, S, R>) this;
        }

        /**
         * Called for each root object and each of its joined objects.
         */
        public Join<T, S, V> set(BiConsumer<? super T, ? super V> setter) {
            eachSetters.add((BiConsumer) setter);
            return this;
        }

        /**
         * The setters after it receive each root object's collected result; the first of them names its
         * type.
         */
        public Collected<T, Object> setCollector(Collector<? super V, ?, ?> collector) {
            this.collector = (Collector) collector;
            return new Collected<>(collectedSetters);
        }

        /**
         * The next join takes its keys from the objects this one found; its setters still go to the
         * root objects.
         */
        public Sub<T, V> sub() {
            return new Sub<>(this);
        }

        private void process(List<Group<T>> groups) {
            List<Set<Object>> groupKeys = groups.stream().map(group -> group.items().stream()
                .flatMap(item -> Stream.ofNullable(keys.apply(item)).flatMap(Collection::stream))
                .filter(Objects::nonNull)
                .collect(Collectors.<Object, Set<Object>>toCollection(LinkedHashSet::new))).collect(Collectors.toList());
            Set<Object> allKeys = groupKeys.stream().flatMap(Set::stream).collect(Collectors.toCollection(LinkedHashSet::new));
            if (allKeys.isEmpty()) {
                return;
            }
            Map<Object, List<Object>> joined = query(allKeys).stream()
                .collect(Collectors.groupingBy(found -> on.apply(found), LinkedHashMap::new, Collectors.toList()));
            List<Group<T>> nextGroups = new ArrayList<>();
            for (int i = 0; i < groups.size(); i++) {
                T root = groups.get(i).root();
                Stream<Object> stream = groupKeys.get(i).stream().flatMap(key -> joined.getOrDefault(key, List.of()).stream());
                for (Function<Stream<Object>, Stream<Object>> step : steps) {
                    stream = step.apply(stream);
                }
                List<Object> found = stream.collect(Collectors.toList());
                if (found.isEmpty()) {
                    continue;
                }
                found.forEach(value -> eachSetters.forEach(setter -> setter.accept(root, value)));
                if (collector != null) {
                    Object collected = found.stream().collect(collector);
                    collectedSetters.forEach(setter -> setter.accept(root, collected));
                }
                nextGroups.add(new Group<>(root, found));
            }
            if (next != null) {
                next.process(nextGroups);
            }
        }

        /**
         * An entity is read as it is; a DTO from the rows of the onColumn entity, with its own inject
         * methods run on it.
         */
        private List<Object> query(Set<Object> keys) {
            boolean entity = TableInfoHelper.getTableInfo(type) != null;
            Class<?> entityClass = entity ? type : LambdaUtils.extract(column).getInstantiatedClass();
            List<Object> rows = SpringUtil.list(entityClass, (Wrapper<?>) new LambdaQueryWrapper(entityClass).in(entity ? on : column, keys));
            return entity ? rows : (List<Object>) SpringUtil.inject(entityClass, rows, type);
        }
    }

    public static class Collected<T, R> {

        private final List<BiConsumer<T, Object>> setters;

        private Collected(List<BiConsumer<T, Object>> setters) {
            this.setters = setters;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public <X extends R> Collected<T, X> set(BiConsumer<? super T, ? super X> setter) {
            setters.add((BiConsumer) setter);
            return (Collected<T, X>) this;
        }
    }

    public static class Sub<T, S> {

        private final Join<T, ?, ?> parent;

        private Sub(Join<T, ?, ?> parent) {
            this.parent = parent;
        }

        public <J> Join<T, S, J> join(Class<J> type) {
            Join<T, S, J> join = new Join<>(type);
            parent.next = join;
            return join;
        }
    }
}
