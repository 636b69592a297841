/* Stands in for Transaction's native calls to ObjectBox's engine: see ObjectBoxStandIn. */
package io.objectbox;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Transaction.class)
public class ShadowTransaction {

    @Implementation
    protected boolean nativeIsReadOnly(long tx) {
        return ObjectBoxStandIn.<ObjectBoxStandIn.Tx>state(tx).readOnly;
    }

    @Implementation
    protected long nativeCreateCursor(long tx, String entityName, Class<?> entityClass) {
        return ObjectBoxStandIn.createCursor(tx, entityName);
    }

    @Implementation
    protected void nativeRecycle(long tx) {
        ObjectBoxStandIn.<ObjectBoxStandIn.Tx>state(tx).recycled = true;
    }

    @Implementation
    protected void nativeRenew(long tx) {
        ObjectBoxStandIn.<ObjectBoxStandIn.Tx>state(tx).recycled = false;
    }

    @Implementation
    protected boolean nativeIsRecycled(long tx) {
        return ObjectBoxStandIn.<ObjectBoxStandIn.Tx>state(tx).recycled;
    }

    @Implementation
    protected boolean nativeIsOwnerThread(long tx) {
        return true;
    }

    @Implementation
    protected void nativeDestroy(long tx) {
        ObjectBoxStandIn.release(tx);
    }
}
