/*
 * Value object for up to two ZXing RSS data characters plus an optional finder pattern, and any of
 * these may be null. Equality and hashing are null-safe and cover the two characters and the
 * pattern; the boolean flag is stored but takes no part in either.
 */
package app.key;

import com.google.zxing.oned.rss.DataCharacter;
import com.google.zxing.oned.rss.FinderPattern;

final class RangeKey {
    private final DataCharacter first;
    private final DataCharacter second;
    private final FinderPattern info;
    private final boolean flag;

    RangeKey(DataCharacter first, DataCharacter second, FinderPattern info, boolean flag) {
        this.first = first;
        this.second = second;
        this.info = info;
        this.flag = flag;
    }

    /**
     * Two nulls count as equal, while a null and a non-null never do.
     */
    private static boolean equalsNullSafe(Object first, Object second) {
        if (first == null) {
            return second == null;
        } else {
            return first.equals(second);
        }
    }

    private static int hashNullSafe(Object o) {
        return o == null ? 0 : o.hashCode();
    }

    FinderPattern getInfo() {
        return this.info;
    }

    DataCharacter getFirst() {
        return this.first;
    }

    DataCharacter getSecond() {
        return this.second;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RangeKey)) {
            return false;
        } else {
            RangeKey rangeKey = (RangeKey) obj;
            return equalsNullSafe(this.first, rangeKey.first) && equalsNullSafe(this.second, rangeKey.second) && equalsNullSafe(this.info, rangeKey.info);
        }
    }

    public boolean hasNoSecond() {
        return this.second == null;
    }

    @Override
    public int hashCode() {
        // XOR of the three null-safe hashes keeps equal keys hashing equal, because equals
        // compares exactly these three fields.
        return hashNullSafe(this.first) ^ hashNullSafe(this.second) ^ hashNullSafe(this.info);
    }

    @Override
    public String toString() {
        // Prints the pattern's value rather than the pattern object, and the literal text null
        // when there is no pattern.
        return "[ " + this.first + " , " + this.second + " : " + (this.info == null ? "null" : this.info.getValue()) + " ]";
    }
}
