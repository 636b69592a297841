/*
 * Holds a copied list of RangeKey items together with a version number and a visibility flag.
 * Equality and hashing depend only on the items and the flag, so two groups that differ just in
 * version compare equal.
 */
package app.key;

import java.util.ArrayList;
import java.util.List;

final class ItemGroup {
    private final List<RangeKey> items;
    private final int version;
    private final boolean visible;

    ItemGroup(List<RangeKey> items, int version, boolean visible) {
        // Copies the caller's list so later changes to that list don't reach this group.
        this.items = new ArrayList(items);
        this.version = version;
        this.visible = visible;
    }

    List<RangeKey> getItems() {
        return this.items;
    }

    int getVersion() {
        return this.version;
    }

    /**
     * Compares only the item lists, element by element in order; unlike equals, the visibility
     * flag plays no part here.
     */
    boolean matchesItems(List<RangeKey> candidateItems) {
        return this.items.equals(candidateItems);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ItemGroup)) {
            return false;
        } else {
            ItemGroup ig = (ItemGroup)obj;
            return this.items.equals(ig.getItems()) && this.visible == ig.visible;
        }
    }

    @Override
    public int hashCode() {
        return this.items.hashCode() ^ Boolean.valueOf(this.visible).hashCode();
    }

    @Override
    public String toString() {
        return "{ " + this.items + " }";
    }
}
