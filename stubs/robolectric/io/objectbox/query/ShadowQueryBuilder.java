/* Stands in for QueryBuilder's native calls to ObjectBox's engine: see io.objectbox.ObjectBoxStandIn. */
package io.objectbox.query;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import io.objectbox.ObjectBoxStandIn;

@Implements(QueryBuilder.class)
public class ShadowQueryBuilder {

    @Implementation
    protected long nativeCreate(long store, String entityName) {
        return ObjectBoxStandIn.createQuery(store, entityName);
    }

    @Implementation
    protected long nativeEqual(long builder, int propertyId, long value) {
        return ObjectBoxStandIn.condition(builder, row -> equal(row.get(propertyId), value));
    }

    @Implementation
    protected long nativeNotEqual(long builder, int propertyId, long value) {
        return ObjectBoxStandIn.condition(builder, row -> !equal(row.get(propertyId), value));
    }

    private static boolean equal(Object stored, long value) {
        return stored instanceof Number && ((Number) stored).longValue() == value;
    }

    @Implementation
    protected long nativeContains(long builder, int propertyId, String value, boolean caseSensitive) {
        return ObjectBoxStandIn.condition(builder, row -> {
            Object stored = row.get(propertyId);
            if (!(stored instanceof String)) return false;
            return caseSensitive ? ((String) stored).contains(value)
                    : ((String) stored).toLowerCase().contains(value.toLowerCase());
        });
    }

    @Implementation
    protected long nativeCombine(long builder, long left, long right, boolean or) {
        return ObjectBoxStandIn.combine(builder, left, right, or);
    }

    @Implementation
    protected void nativeOrder(long builder, int propertyId, int flags) {
        ObjectBoxStandIn.order(builder, propertyId, flags);
    }

    @Implementation
    protected long nativeBuild(long builder) {
        return ObjectBoxStandIn.build(builder);
    }

    @Implementation
    protected void nativeDestroy(long builder) {
        ObjectBoxStandIn.release(builder);
    }
}
