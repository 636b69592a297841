/*
 * Stands in for the maker's RASP (runtime self-protection) module, rasp.RaspChecker, which is not served:
 * the one call HookDetect makes. A plain stand-in: it blocks nothing.
 */
package rasp;

import android.content.Context;

public class RaspChecker {

    public RaspChecker(Context context) {
    }

    public boolean isBlocked() {
        return false;
    }
}
