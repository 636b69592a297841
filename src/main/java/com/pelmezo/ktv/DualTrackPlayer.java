/*
 * Plays one song as two audio tracks, each through its own FixedChannelPlayer, plus an optional
 * looping, muted video player, and exposes them as one AbstractThunderPlayer. setDataSource builds
 * a LyricsReader over the audio source. prepareAsync wires each child's data source and listeners,
 * then on a single worker thread opens the source, loads the reader and prepares every child.
 * fillBuffers splits the reader's bytes into alternating 1024-byte chunks on a left and a right
 * queue, which each child drains through readBuffer. A shared sequence counter, bumped by both
 * prepareAsync and stop, lets stop cancel a preparation still in flight.
 */
package com.pelmezo.ktv;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.android.stb.util.model.SurfaceFrameInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

import media.MediaSource;

public class DualTrackPlayer extends AbstractThunderPlayer {

    /**
     * Built once in the constructor and reused across songs; listeners are attached in
     * prepareAsync, not here.
     */
    protected ThunderVideoPlayer videoPlayer = null;
    protected FixedChannelPlayer leftPlayer = null;
    protected FixedChannelPlayer rightPlayer = null;

    /**
     * Decided in setDataSources from whether the media source has a video part; every video call
     * is gated on it.
     */
    protected boolean hasVideo;

    /**
     * Set by the children's prepared callbacks and cleared by stop and reset; doOnPrepared reads
     * them together.
     */
    protected boolean videoPrepared = false;
    protected boolean leftPrepared = false;
    protected boolean rightPrepared = false;

    /**
     * Queues of byte chunks for each track; readBuffer takes from the head and puts any unread
     * remainder back at the head.
     */
    protected List<byte[]> leftBuffers = new LinkedList<>();
    protected List<byte[]> rightBuffers = new LinkedList<>();
    protected LyricsReader lyricsReader;

    /**
     * One thread, so preparations run one after another, and stop can wait on prepareFuture for
     * the current one.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Future prepareFuture = null;
    /**
     * Set by stop and checked by the worker between its blocking steps; cleared again by
     * setDataSource and reset.
     */
    protected boolean stopPreparing = false;
    /**
     * Each prepareAsync captures the incremented value; a later stop or prepareAsync changes it
     * and so cancels the older task.
     */
    private final AtomicLong sequence = new AtomicLong(0);

    /**
     * 0 routes the volume to the left track; any other value routes it to the right track.
     */
    protected int audioChannel = 0;
    protected int volume = 50;
    /**
     * When the reader runs out, readBuffer rewinds it instead of ending the stream.
     */
    boolean loopPlay = false;

    public DualTrackPlayer(boolean isHWDecode) {
        leftBuffers = new LinkedList<>();
        rightBuffers = new LinkedList<>();
        leftPlayer = new FixedChannelPlayer();
        rightPlayer = new FixedChannelPlayer();
        videoPlayer = new ThunderVideoPlayer(true, isHWDecode);
    }


    private void setListeners() {

        leftPlayer.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(AbstractThunderPlayer mp) {
                // The interned string literal is one monitor shared by all three callbacks, so
                // setting a flag and checking all flags in doOnPrepared cannot interleave.
                synchronized ("LSPlayer") {
                    leftPrepared = true;
                    doOnPrepared();
                }
            }
        });
        leftPlayer.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(AbstractThunderPlayer mp1, int what, int extra) {
                // A failure in any one child stops every child before the caller's listener is
                // told which child failed.
                stop();
                if(onErrorListener!=null){
                    onErrorListener.onError( mp1, what, extra);
                }
                return false;
            }
        });

        rightPlayer.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(AbstractThunderPlayer mp) {
                synchronized ("LSPlayer") {
                    rightPrepared = true;
                    doOnPrepared();
                }
            }
        });
        rightPlayer.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(AbstractThunderPlayer mp1, int what, int extra) {
                stop();
                if(onErrorListener!=null){
                    onErrorListener.onError( mp1, what, extra);
                }
                return false;
            }
        });

        videoPlayer.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(AbstractThunderPlayer mp) {
                synchronized ("LSPlayer") {
                    videoPrepared = true;
                    // The video repeats on its own, independent of loopPlay, so a short clip keeps
                    // running under the audio.
                    videoPlayer.setLoopPlay(true);
                    doOnPrepared();
                }
            }
        });
        videoPlayer.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(AbstractThunderPlayer mp1, int what, int extra) {
                stop();
                if(onErrorListener!=null){
                    onErrorListener.onError( mp1, what, extra);
                }
                return false;
            }
        });
    }

    // 需要考虑歌词文件都读完了再次循环播放时的情况
    protected synchronized int readBuffer(List<byte[]> buffers,byte[] buff, int offset, int len) throws IOException{
        // A refill happens only when this queue is empty; since fillBuffers always adds to both
        // queues, a side that reads more slowly builds up queued chunks.
        try{
            if(buffers.size()==0){
                fillBuffers();
            }
            // Still empty means the reader gave no data; with loopPlay it is rewound and filled
            // once more, otherwise the stream ends.
            if(buffers.size() == 0) {
                if (loopPlay) {
                    lyricsReader.rewind();
                    fillBuffers();
                } else {
                    return -1;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        if(buffers.size() == 0) {
            return -1;
        }
        // A request longer than the destination array is treated as end of stream.
        if(len > buff.length) return -1;

        int ret = -1;
        // At most one chunk is returned per call. Example: a 1024-byte chunk read with len 600
        // copies 600 bytes, requeues the 424-byte remainder at the head and returns 600; the next
        // 600-byte read then gets those 424.
        byte[] tempBytes = buffers.remove(0);
        if(len>=tempBytes.length){
            System.arraycopy(tempBytes, 0, buff, offset, tempBytes.length);
            ret = tempBytes.length;
        }else {
            System.arraycopy(tempBytes, 0, buff, offset, len);
            byte[] leftBytes = new byte[tempBytes.length-len];
            System.arraycopy(tempBytes, len, leftBytes, 0, leftBytes.length);
            buffers.add(0, leftBytes);
            ret = len;
        }

        return ret;
    }

    protected void setDataSources() {
        // Both children get the audio URL, but their bytes come from the in-memory queues through
        // readBuffer rather than from the URL.
        leftPlayer.setDataSource(new MediaSource(mediaSource.getAudioSource().getUrl(),2, new InputStream() {
            @Override
            public int read() throws IOException {
                // Only the array read delivers data; the single-byte read returns 0 without
                // consuming anything.
                return 0;
            }

            @Override
            public int read(byte[] buff, int offset, int len) throws IOException {
                return readBuffer(leftBuffers,buff,offset,len);
            }
        }));

        rightPlayer.setDataSource(new MediaSource(mediaSource.getAudioSource().getUrl(),2, new InputStream() {
            @Override
            public int read() throws IOException {
                return 0;
            }

            @Override
            public int read(byte[] buff, int offset, int len) throws IOException {
                return readBuffer(rightBuffers, buff, offset,len);
            }
        }));



        // hasVideo is only refreshed here, so before prepareAsync runs it still holds the previous
        // song's value.
        hasVideo = mediaSource.getVideoSource() != null;

        if (hasVideo) {
            videoPlayer.setDataSource(
                    new MediaSource(mediaSource.getVideoSource().getUrl(), 0));
        }
    }
    @Override
    public void clearFramesSurfaces() {
        mSurfaces = null;
        videoPlayer.clearFramesSurfaces();
    }

    /**
     * Every child's prepared callback calls this, so the last child to finish fires the caller's
     * listener; without video, videoPrepared is ignored.
     */
    protected void doOnPrepared() {
        if (hasVideo) {
            if (videoPrepared && leftPrepared && rightPrepared) {
                if (onPreparedListener == null)
                    return;
                onPreparedListener.onPrepared(this);
            }
        } else {
            if (leftPrepared && rightPrepared) {
                if (onPreparedListener == null)
                    return;
                onPreparedListener.onPrepared(this);
            }
        }
    }

    protected boolean isStopPreparing(){
        if(stopPreparing){
            Logger.debug("LSPlayer", "isStopPrepare: " + stopPreparing);
        }
        return stopPreparing;
    }

    /**
     * Creates the input when the audio source has none, then opens it; an IOException yields -1,
     * which prepareAsync reports as a data-source error.
     */
    protected int openSource() {
        try {
            if(mediaSource.getAudioSource().getSource() == null){
                mediaSource.createInput();
            }
            return mediaSource.getAudioSource().getSource().open(mediaSource.getAudioSource().getUrl());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Synchronized on the player, like readBuffer, so refills and reads for both tracks never
     * overlap. Without a reader nothing is queued and readBuffer ends the stream.
     */
    protected synchronized void fillBuffers() throws IOException {
        int toLoad = 1024;
        byte[] leftBytes = new byte[toLoad];
        if(lyricsReader == null) return;
        int sz = lyricsReader.read(leftBytes, 0, toLoad);
        if(sz>0) {
            // A short read is trimmed to its exact length, so a 476-byte read queues a 476-byte
            // array; a read of zero or less queues nothing.
            leftBuffers.add(sz == toLoad ? leftBytes : Arrays.copyOf(leftBytes, sz));
        }

        byte[] rightBytes = new byte[toLoad];
        sz = lyricsReader.read(rightBytes, 0, toLoad);
        if(sz>0) {
            rightBuffers.add(sz == toLoad ? rightBytes : Arrays.copyOf(rightBytes, sz));
        }
    }

    @Override
    public int getAudioChannelStatus() {
        return audioChannel;
    }

    @Override
    public int getAudioStreamCount() {
        return 2;
    }

    /**
     * The left track is the reference clock for both position and duration.
     */
    @Override
    public long getCurrentPosition() {
        return leftPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return leftPlayer.getDuration();
    }

    public byte[] getLyricBytes() {
        return lyricsReader.getLyricBytes();
    }

    public String getLyrics() {
        return lyricsReader.getLyrics();
    }

    @Override
    public String getName() {
        return "LSPlayer";
    }

    /**
     * The video is always muted; only the selected track gets the volume. Example: volume 50 with
     * audioChannel 1 sets the right track to 50 and the left to 0.
     */
    protected void applyVolume() {
        if (hasVideo) {
            videoPlayer.setVolume(0);
        }
        double rate = volume;
        int finalVolume = (int) (rate + 0.5);

        if (audioChannel == 0) {
            rightPlayer.setVolume(0);
            leftPlayer.setVolume(finalVolume);
        } else {
            rightPlayer.setVolume(finalVolume);
            leftPlayer.setVolume(0);
        }
    }

    @Override
    public boolean isLoopPlay() {
        return loopPlay;
    }

    @Override
    public boolean isPlaying() {
        Logger.debug("LSPlayer", "resetVolume: audioPlayer_R " + rightPlayer.isPlaying());
        Logger.debug("LSPlayer", "resetVolume: audioPlayer_L " + leftPlayer.isPlaying());
        // True only when both audio tracks are playing; the video state is not consulted.
        return rightPlayer.isPlaying() && leftPlayer.isPlaying();
    }

    /**
     * The result comes from the video when there is one, otherwise from the right track; the left
     * track's result is not used.
     */
    @Override
    public boolean pause() {
        boolean ret = false;
        if (hasVideo) {
            ret = videoPlayer.pause();
            rightPlayer.pause();
        } else {
            ret = rightPlayer.pause();
        }
        leftPlayer.pause();
        return ret;
    }

    @Override
    public void prepareAsync() {
        // Captured so the worker can later tell whether a stop or newer preparation has superseded
        // it.
        long sequenceNow = sequence.incrementAndGet();
        setDataSources();
        setListeners();

        prepareFuture = executor.submit(new Runnable() {
            @Override
            public void run() {
                try{
                    if(mediaSource == null ) return;
                    if(openSource()<0) {
                        Logger.debug("LSPlayer", "prepareAsync: openSource error");
                        if (onErrorListener != null)
                            onErrorListener.onError(DualTrackPlayer.this, THUNDER_DATASOURCE_ERROR, EXTRA_ERROR_UNKNOW);
                        return;
                    }

                    if(isStopPreparing())
                        return;

                    // Blocking load of the reader; stop can flag stopPreparing meanwhile, which
                    // the next check catches.
                    lyricsReader.load();

                    if(isStopPreparing())
                        return;

                    // Holding the same lock as stop's shutdown block means children are never
                    // prepared after stop has stopped them for this sequence.
                    synchronized (sequence) {
                        if(sequenceNow != sequence.get())
                            return;
                        if (hasVideo)
                            videoPlayer.prepareAsync();
                        rightPlayer.prepareAsync();
                        leftPlayer.prepareAsync();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    // Errors from a superseded preparation are only printed, not reported.
                    if (sequenceNow == sequence.get() && onErrorListener != null)
                        onErrorListener.onError(DualTrackPlayer.this, THUNDER_DATASOURCE_ERROR, EXTRA_ERROR_EXCEPTION);
                }
            }
        });
    }

    /**
     * After stopping, stopPreparing is cleared and the reader and prepared listener are dropped,
     * so setDataSource and setOnPreparedListener must be called again before the next
     * prepareAsync.
     */
    @Override
    public void reset() {
        if(lyricsReader!=null)
            lyricsReader.stop();
        stop();
        stopPreparing = false;
        lyricsReader = null;
        if (hasVideo)
            videoPlayer.reset();
        leftPlayer.reset();
        rightPlayer.reset();
        leftPrepared = false;
        rightPrepared = false;
        videoPrepared = false;
        leftBuffers.clear();
        rightBuffers.clear();

        onPreparedListener = null;
    }

    @Override
    public void resume() {
        if (hasVideo)
            videoPlayer.resume();
        rightPlayer.resume();
        leftPlayer.resume();
    }

    @Override
    public void seek(long millis) {
        rightPlayer.seek(millis);
        leftPlayer.seek(millis);
    }

    @Override
    public boolean selectAudioStream(int mode) {
        mode --;
        if(mode<=0) {
            audioChannel = 0;
        } else if(mode > 2) {
            audioChannel = 1;
        } else {
            audioChannel = mode;
        }
        applyVolume();
        return true;
    }

    @Override
    public int setAudioChannel(int channel) {
        // Stored unchecked, so any nonzero channel routes the volume to the right track.
        audioChannel = channel;
        applyVolume();
        return audioChannel;
    }

    @Override
    public boolean setAudioChannelMode(int i) {
        // Channel modes are not supported; this always returns false.
        return false;
    }

    @Override
    public void setDataSource(final MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        stopPreparing = false;
        if(mediaSource.needCheckUrls()) {
            Logger.debug("LSPlayer", "mediaSource needCheck urls, delay setDataSource");
            return;
        }
        lyricsReader = new LyricsReader(mediaSource.getAudioSource().getSource());
    }

    @Override
    public void setFramesSurfaces(List<SurfaceFrameInfo> mSurfaces) {
        this.mSurfaces = mSurfaces;
        videoPlayer.setFramesSurfaces(mSurfaces);
    }

    @Override
    public void setLoopPlay(boolean loopPlay) {
        this.loopPlay = loopPlay;
    }

    /**
     * Only the left track's completion is observed; it stops the whole player before passing the
     * left child to the caller.
     */
    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {

        leftPlayer.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(AbstractThunderPlayer mp) {
                stop();
                listener.onCompletion(mp);
            }
        });
    }

    @Override
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    @Override
    public void setSecondSurface(Surface surface, SurfaceHolder surfaceHolder) {
        Logger.debug("LSPlayer", "setSecondSurface: " + surface);
        videoPlayer.setSecondSurface(surface, surfaceHolder);
    }

    @Override
    public void setSurface(Surface surface) {
        // Surfaces are only used by the video child.
        Logger.debug("LSPlayer","setSurface: " + surface);
        videoPlayer.setSurface(surface);
    }

    @Override
    public void setVolume(int volume) {
        this.volume = volume;
        applyVolume();
    }

    @Override
    public void start() {
        if (hasVideo)
            videoPlayer.start();
        rightPlayer.start();
        leftPlayer.start();
        applyVolume();
    }

    @Override
    public void stop() {
        // Invalidates any pending preparation before the reader is closed and the worker is
        // awaited.
        sequence.incrementAndGet();
        stopPreparing = true;
        if(lyricsReader != null) {
            lyricsReader.stop();
            lyricsReader.close();
            lyricsReader = null;
        }

        if(prepareFuture!=null) {
            try {
                // Blocks until the current preparation task has returned, so the children are not
                // stopped while it is still setting them up.
                prepareFuture.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        // After this block the flags are clear, so a new prepareAsync must wait for all prepared
        // callbacks again.
        synchronized (sequence){
            if (hasVideo)
                videoPlayer.stop();
            rightPlayer.stop();
            leftPlayer.stop();
            leftBuffers.clear();
            rightBuffers.clear();
            videoPrepared = false;
            leftPrepared = false;
            rightPrepared = false;
        }
    }
}
