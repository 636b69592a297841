/*
 * Stands in for ObjectBox's native database engine (libobjectbox-jni), whose Linux build no registry here
 * serves for arm64. The Java API (objectbox-java) runs as it is; the shadows beside this file hand its native
 * calls to these tables, kept in memory for the life of the store. The model that MyObjectBox builds names
 * the entities and their properties; an entity is read back through its no-arg constructor, its fields set
 * by property name. Only what the app asks of the store: put, get, remove, and queries by equal, notEqual,
 * contains, or, order, offset and limit.
 */
package io.objectbox;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import io.objectbox.model.Model;
import io.objectbox.model.ModelEntity;
import io.objectbox.model.ModelProperty;
import io.objectbox.model.PropertyFlags;
import io.objectbox.query.OrderFlags;

public final class ObjectBoxStandIn {
    private static final Map<Long, Object> handles = new HashMap<>();
    private static long lastHandle;

    private ObjectBoxStandIn() {
    }

    /** An entity's rows: property id to value, by object id. */
    public static final class Table {
        final int entityId;
        public final Map<String, Integer> propertyIds = new HashMap<>();
        final Map<Integer, String> propertyNames = new HashMap<>();
        int idPropertyId;
        Class<?> entityClass;
        final TreeMap<Long, Map<Integer, Object>> rows = new TreeMap<>();
        long lastId;

        Table(int entityId) {
            this.entityId = entityId;
        }
    }

    public static final class Tx {
        final Map<String, Table> tables;
        public final boolean readOnly;
        public boolean recycled;

        Tx(Map<String, Table> tables, boolean readOnly) {
            this.tables = tables;
            this.readOnly = readOnly;
        }
    }

    /** A cursor: its table, and the values a put collects until its last call. */
    public static final class CursorState {
        public final Table table;
        final Map<Integer, Object> collected = new HashMap<>();

        CursorState(Table table) {
            this.table = table;
        }
    }

    /** A query builder's conditions, or a built query: every condition that no or()/and() took in must hold. */
    public static final class QueryState {
        public final Table table;
        final Map<Long, Predicate<Map<Integer, Object>>> conditions = new HashMap<>();
        final List<Long> open = new ArrayList<>();
        Comparator<Map.Entry<Long, Map<Integer, Object>>> order = (a, b) -> 0;

        QueryState(Table table) {
            this.table = table;
        }
    }

    public static synchronized long register(Object state) {
        handles.put(++lastHandle, state);
        return lastHandle;
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T state(long handle) {
        return (T) handles.get(handle);
    }

    public static synchronized void release(long handle) {
        handles.remove(handle);
    }

    // ---- the store

    public static long createStore(byte[] modelBytes) {
        Model model = Model.getRootAsModel(ByteBuffer.wrap(modelBytes));
        Map<String, Table> tables = new HashMap<>();
        for (int e = 0; e < model.entitiesLength(); e++) {
            ModelEntity entity = model.entities(e);
            Table table = new Table((int) entity.id().id());
            for (int p = 0; p < entity.propertiesLength(); p++) {
                ModelProperty property = entity.properties(p);
                int id = (int) property.id().id();
                table.propertyIds.put(property.name(), id);
                table.propertyNames.put(id, property.name());
                if ((property.flags() & PropertyFlags.ID) != 0) table.idPropertyId = id;
            }
            tables.put(entity.name(), table);
        }
        return register(tables);
    }

    public static int registerEntityClass(long store, String entityName, Class<?> entityClass) {
        Table table = ObjectBoxStandIn.<Map<String, Table>>state(store).get(entityName);
        table.entityClass = entityClass;
        return table.entityId;
    }

    public static long beginTx(long store, boolean readOnly) {
        return register(new Tx(state(store), readOnly));
    }

    public static long createCursor(long tx, String entityName) {
        return register(new CursorState(ObjectBoxStandIn.<Tx>state(tx).tables.get(entityName)));
    }

    // ---- the cursor

    /** One call of a put: values by property id (id 0: no value). Stores the object on its last call. */
    public static long collect(long cursor, long key, int flags, Object... idsAndValues) {
        CursorState state = state(cursor);
        if ((flags & Cursor.PUT_FLAG_FIRST) != 0) state.collected.clear();
        for (int i = 0; i < idsAndValues.length; i += 2) {
            int id = (Integer) idsAndValues[i];
            if (id != 0) state.collected.put(id, idsAndValues[i + 1]);
        }
        if ((flags & Cursor.PUT_FLAG_COMPLETE) == 0) return 0;
        Table table = state.table;
        synchronized (table) {
            long id = key != 0 ? key : table.lastId + 1;
            table.lastId = Math.max(table.lastId, id);
            table.rows.put(id, new HashMap<>(state.collected));
            state.collected.clear();
            return id;
        }
    }

    public static Object get(long cursor, long key) {
        Table table = ObjectBoxStandIn.<CursorState>state(cursor).table;
        synchronized (table) {
            Map<Integer, Object> row = table.rows.get(key);
            return row == null ? null : entity(table, key, row);
        }
    }

    public static boolean delete(long cursor, long key) {
        Table table = ObjectBoxStandIn.<CursorState>state(cursor).table;
        synchronized (table) {
            return table.rows.remove(key) != null;
        }
    }

    public static long count(long cursor) {
        Table table = ObjectBoxStandIn.<CursorState>state(cursor).table;
        synchronized (table) {
            return table.rows.size();
        }
    }

    private static Object entity(Table table, long id, Map<Integer, Object> row) {
        try {
            java.lang.reflect.Constructor<?> constructor = table.entityClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            set(entity, table.propertyNames.get(table.idPropertyId), id);
            for (Map.Entry<Integer, Object> value : row.entrySet()) {
                set(entity, table.propertyNames.get(value.getKey()), value.getValue());
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + table.entityClass, e);
        }
    }

    private static void set(Object entity, String name, Object value) throws ReflectiveOperationException {
        Field field = entity.getClass().getDeclaredField(name);
        field.setAccessible(true);
        Class<?> type = field.getType();
        if (type == long.class || type == Long.class) field.set(entity, ((Number) value).longValue());
        else if (type == int.class || type == Integer.class) field.set(entity, ((Number) value).intValue());
        else if (type == boolean.class || type == Boolean.class) field.set(entity, ((Number) value).longValue() != 0);
        else field.set(entity, value);
    }

    // ---- queries

    public static long createQuery(long store, String entityName) {
        return register(new QueryState(ObjectBoxStandIn.<Map<String, Table>>state(store).get(entityName)));
    }

    public static long condition(long builder, Predicate<Map<Integer, Object>> condition) {
        QueryState query = state(builder);
        long handle = query.conditions.size() + 1L;
        query.conditions.put(handle, condition);
        query.open.add(handle);
        return handle;
    }

    public static long combine(long builder, long left, long right, boolean or) {
        QueryState query = state(builder);
        Predicate<Map<Integer, Object>> a = query.conditions.get(left);
        Predicate<Map<Integer, Object>> b = query.conditions.get(right);
        query.open.remove(Long.valueOf(left));
        query.open.remove(Long.valueOf(right));
        return condition(builder, or ? a.or(b) : a.and(b));
    }

    public static void order(long builder, int propertyId, int flags) {
        QueryState query = state(builder);
        boolean caseSensitive = (flags & OrderFlags.CASE_SENSITIVE) != 0;
        Comparator<Map.Entry<Long, Map<Integer, Object>>> by = Comparator.comparing(
                row -> comparable(row.getValue().get(propertyId), caseSensitive),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        if ((flags & OrderFlags.DESCENDING) != 0) by = by.reversed();
        query.order = query.order.thenComparing(by);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparable comparable(Object value, boolean caseSensitive) {
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof String && !caseSensitive) return ((String) value).toLowerCase();
        return (Comparable) value;
    }

    public static long build(long builder) {
        QueryState from = state(builder);
        QueryState query = new QueryState(from.table);
        Predicate<Map<Integer, Object>> all = row -> true;
        for (long handle : from.open) all = all.and(from.conditions.get(handle));
        query.conditions.put(0L, all);
        query.order = from.order;
        return register(query);
    }

    /** The ids of the rows that match, in the query's order, from offset, at most limit of them (0: all). */
    private static List<Long> matches(QueryState query, long offset, long limit) {
        List<Map.Entry<Long, Map<Integer, Object>>> rows = new ArrayList<>();
        synchronized (query.table) {
            for (Map.Entry<Long, Map<Integer, Object>> row : query.table.rows.entrySet()) {
                if (query.conditions.get(0L).test(row.getValue())) rows.add(row);
            }
        }
        rows.sort(query.order);
        List<Long> ids = new ArrayList<>();
        for (int i = (int) offset; i < rows.size() && (limit == 0 || ids.size() < limit); i++) {
            ids.add(rows.get(i).getKey());
        }
        return ids;
    }

    public static List<Object> find(long query, long cursor, long offset, long limit) {
        List<Object> entities = new ArrayList<>();
        for (long id : matches(state(query), offset, limit)) entities.add(get(cursor, id));
        return entities;
    }

    public static Object findFirst(long query, long cursor) {
        List<Object> first = find(query, cursor, 0, 1);
        return first.isEmpty() ? null : first.get(0);
    }

    public static long count(long query, long cursor) {
        return matches(state(query), 0, 0).size();
    }
}
