/*
 * Stand-in only: the native IO protocols of the maker's ijkplayer fork (IjkMediaPlayer.setDataSource(long)
 * takes a pointer to one). The native side that creates them (NativeDataSource's library) registers each under
 * its pointer here; the stand-in IjkMediaPlayer reads the registered IO.
 */
package tv.danmaku.ijk.media.player.misc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class NativeProtocols {
    private static final Map<Long, IAndroidIO> protocols = new ConcurrentHashMap<>();

    private NativeProtocols() {
    }

    public static void register(long pointer, IAndroidIO io) {
        protocols.put(pointer, io);
    }

    public static void unregister(long pointer) {
        protocols.remove(pointer);
    }

    public static IAndroidIO get(long pointer) {
        return protocols.get(pointer);
    }
}
