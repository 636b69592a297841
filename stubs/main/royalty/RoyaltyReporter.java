/*
 * Stands in for royalty.RoyaltyReporter, the royalty ("yinjixie") reporting SDK (not served): each
 * report of a song that was played is only logged.
 */
package royalty;

import android.util.Log;

public final class RoyaltyReporter {
    private static final RoyaltyReporter INSTANCE = new RoyaltyReporter();

    private RoyaltyReporter() {}

    public static RoyaltyReporter getInstance() {
        return INSTANCE;
    }

    public void reportPlay(String songName, String singerName, String songId, int positionMs) {
        Log.i("RoyaltyReporter", songId + " " + songName + " / " + singerName + " at " + positionMs + " ms");
    }
}
