/* Stands in for Query's native calls to ObjectBox's engine: see io.objectbox.ObjectBoxStandIn. */
package io.objectbox.query;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

import io.objectbox.ObjectBoxStandIn;

@Implements(Query.class)
public class ShadowQuery {

    @Implementation
    protected List<Object> nativeFind(long query, long cursor, long offset, long limit) {
        return ObjectBoxStandIn.find(query, cursor, offset, limit);
    }

    @Implementation
    protected Object nativeFindFirst(long query, long cursor) {
        return ObjectBoxStandIn.findFirst(query, cursor);
    }

    @Implementation
    protected long nativeCount(long query, long cursor) {
        return ObjectBoxStandIn.count(query, cursor);
    }

    @Implementation
    protected void nativeDestroy(long query) {
        ObjectBoxStandIn.release(query);
    }
}
