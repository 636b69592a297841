/*
 * Stands in for ijkplayer's tv.danmaku.ijk.media.player.misc.IAndroidIO (the "ijkio:androidio:" protocol of
 * the maker's ijkplayer fork, not served): the Java IO callbacks the stand-in IjkMediaPlayer reads from.
 */
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

public interface IAndroidIO {
    int open(String url) throws IOException;

    int read(byte[] buffer, int size) throws IOException;

    long seek(long offset, int whence) throws IOException;

    int close() throws IOException;
}
