/*
 * Stands in for ijkplayer's tv.danmaku.ijk.media.player.misc.IjkTrackInfo (not served): one stream of the
 * media the stand-in IjkMediaPlayer opened.
 */
package tv.danmaku.ijk.media.player.misc;

public class IjkTrackInfo {
    public static final int MEDIA_TRACK_TYPE_AUDIO = 2;

    private final int trackType;

    public IjkTrackInfo(int trackType) {
        this.trackType = trackType;
    }

    public int getTrackType() {
        return trackType;
    }
}
