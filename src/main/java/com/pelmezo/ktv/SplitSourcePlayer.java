package com.pelmezo.ktv;

import java.io.IOException;
import java.io.InputStream;

public class SplitSourcePlayer extends DualTrackPlayer {

    public SplitSourcePlayer(boolean withAudioEffect) {
        super(withAudioEffect);
    }

    @Override
    protected void setDataSources() {
        leftPlayer.setDataSource(new KtvPlayer.DataSpec(mediaSource.getAudio().getPath(),8 ,new InputStream() {
            @Override
            public int read() {
                return 0;
            }

            @Override
            public int read(byte[] buffer, int offset, int count) throws IOException {
                return readBuffer(leftBuffers, buffer, offset, count);
            }
        }));
        rightPlayer.setDataSource(new KtvPlayer.DataSpec(mediaSource.getAudio().getPath(),8, new InputStream() {
            @Override
            public int read() {
                return 0;
            }

            @Override
            public int read(byte[] buffer, int offset, int count) throws IOException {
                return readBuffer(rightBuffers, buffer, offset, count);
            }
        }));
        hasVideo = mediaSource.getVideo() != null;
        if (hasVideo){
            videoPlayer.setDataSource(new KtvPlayer.DataSpec(mediaSource.getVideo().getPath(),0));
        }
    }

    @Override
    public void setDataSource(KtvPlayer.DataSpec source) {
        super.setDataSource(source);
        if (lyricsReader != null){
            lyricsReader.setCharset("UTF-8");
        }
    }

}
