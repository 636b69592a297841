/*
 * Dual-track player whose left and right players get audio through readBuffer from leftBuffers and
 * rightBuffers instead of from the URL. Video, when present, plays from its own URL.
 */
package com.pelmezo.ktv;

import java.io.IOException;
import java.io.InputStream;

import media.MediaSource;

public class SplitSourcePlayer extends DualTrackPlayer {

    public SplitSourcePlayer(boolean isHWDecode) {
        super(isHWDecode);
    }

    @Override
    protected void setDataSources() {
        // Each stream delivers bytes only through its bulk read. The single-byte read returns 0
        // and does not touch the buffers.
        leftPlayer.setDataSource(new MediaSource(mediaSource.getAudioSource().getUrl(),8 ,new InputStream() {
            @Override
            public int read() {
                return 0;
            }

            @Override
            public int read(byte[] buffer, int offset, int count) throws IOException {
                return readBuffer(leftBuffers, buffer, offset, count);
            }
        }));
        rightPlayer.setDataSource(new MediaSource(mediaSource.getAudioSource().getUrl(),8, new InputStream() {
            @Override
            public int read() {
                return 0;
            }

            @Override
            public int read(byte[] buffer, int offset, int count) throws IOException {
                return readBuffer(rightBuffers, buffer, offset, count);
            }
        }));
        // hasVideo is set here, before the video player gets its source.
        hasVideo = mediaSource.getVideoSource() != null;
        if (hasVideo){
            videoPlayer.setDataSource(new MediaSource(mediaSource.getVideoSource().getUrl(),0));
        }
    }

    @Override
    public void setDataSource(MediaSource source) {
        super.setDataSource(source);
        if (lyricsReader != null){
            lyricsReader.setCharset("UTF-8");
        }
    }

}
