/* Stands in for BoxStore's native calls to ObjectBox's engine: see ObjectBoxStandIn. */
package io.objectbox;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BoxStore.class)
public class ShadowBoxStore {

    @Implementation
    protected static long nativeCreateWithFlatOptions(byte[] options, byte[] model) {
        return ObjectBoxStandIn.createStore(model);
    }

    @Implementation
    protected static int nativeRegisterEntityClass(long store, String entityName, Class<?> entityClass) {
        return ObjectBoxStandIn.registerEntityClass(store, entityName, entityClass);
    }

    @Implementation
    protected static long nativeBeginTx(long store) {
        return ObjectBoxStandIn.beginTx(store, false);
    }

    @Implementation
    protected static long nativeBeginReadTx(long store) {
        return ObjectBoxStandIn.beginTx(store, true);
    }

    @Implementation
    protected static void nativeDelete(long store) {
        ObjectBoxStandIn.release(store);
    }
}
