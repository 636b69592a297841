/*
 * Stands in for ijkplayer's tv.danmaku.ijk.media.player.MediaInfo (not served): names of the player and
 * decoders, as IjkPlayerWrapper logs them.
 */
package tv.danmaku.ijk.media.player;

public class MediaInfo {
    public String mMediaPlayerName;
    public String mVideoDecoder;
    public String mVideoDecoderImpl;
    public String mAudioDecoder;
    public String mAudioDecoderImpl;
}
