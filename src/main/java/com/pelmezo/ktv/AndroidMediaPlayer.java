/*
 * Wraps an Android MediaPlayer behind the AbstractThunderPlayer interface. The constructor builds
 * the MediaPlayer, a ThunderMediaDataSource that can feed it, and a backend chosen by ArchHelper.
 * Volume, tone, speed, track and surface calls go through that backend. The expected order is:
 * register listeners, setDataSource, prepareAsync, then start once onPrepared fires. onPrepared
 * marks the player prepared and pushes the cached volume and tone. stop() and handleError() both
 * set runOver and release the MediaPlayer, and nothing here clears runOver. After that, nearly
 * every method returns early with a default value, so an instance serves only one playback.
 */
package com.pelmezo.ktv;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.pelmezo.android.stb.util.arch.ArchHelper;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.android.stb.util.model.SurfaceFrameInfo;
import com.pelmezo.ktv.thunderstream.MediaUrl;
import com.pelmezo.player.playerjni.thunderapi.MediaConfig;

import java.io.IOException;
import java.util.List;

public class AndroidMediaPlayer extends AbstractThunderPlayer {
    private String playerName = "TDAndroidMediaPlayer";
    /**
     * Receives the volume, tone, speed, track and surface calls. It is chosen once in the
     * constructor and bound to the same MediaPlayer and playerId.
     */
    private PlayerBackend backend;
    private MediaPlayer  mediaPlayer;

    /**
     * Serializes releasePlayer, so stop, handleError and a late onPrepared cannot release the same
     * MediaPlayer twice.
     */
    private Object releaseLock = new Object();
    /**
     * Feeds the MediaPlayer for the source types routed through ThunderMediaDataSource. It is
     * closed both in stop and in releasePlayer.
     */
    private DataSource ioDataSource;
    private MediaSource ioSource;

    /**
     * Set true only by stop and handleError; once set, the public methods stop touching the
     * released MediaPlayer.
     */
    private boolean runOver;

    /**
     * Last requested volume. setVolume forwards it only when prepared, so onPrepared applies it
     * later.
     */
    private int volume;
    /**
     * Last requested tone, clamped to [-12, 12]. onPrepared applies it only when it is non-zero.
     */
    private int tone;
    private int playerId;
    /**
     * Becomes true in onPrepared. Before that, getDuration returns 0 and setVolume/setTone only
     * cache their values.
     */
    private boolean prepared;
    /**
     * Kept true between pause and the next start/resume, so isPlaying reports a paused player as
     * playing.
     */
    private boolean paused;
    /**
     * Held by onPrepared, setSpeed and stop, so a speed change cannot run while the player is
     * being prepared or released.
     */
    private Object speedLock;

    /**
     * Shared by all instances. Each new player takes the current value as its playerId, then the
     * count is incremented, so ids are 0, 1, 2, ... in creation order.
     */
    private static int instanceCount = 0;
    /**
     * Makes handleError act once per error burst; reset clears it.
     */
    private boolean errorReported;

    public AndroidMediaPlayer() {
        speedLock = new Object();
        prepared = false;
        playerId = 0;
        paused = false;
        volume = 0;
        tone = 0;
        ioDataSource = new ThunderMediaDataSource();
        ((ThunderMediaDataSource) ioDataSource).setOnInfoListener(mediaInfoListener);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        playerId = instanceCount;
        // Every branch builds DefaultBackend except the one check that selects T507Backend.
        if (ArchHelper.isRK3568()) {
            backend = new DefaultBackend(mediaPlayer, playerId);
        } else if (ArchHelper.isQuanZhiA40()) {
            backend = new DefaultBackend(mediaPlayer, playerId);
        } else if (ArchHelper.isT507()) {
            backend = new T507Backend(mediaPlayer, playerId);
        } else {
            backend = new DefaultBackend(mediaPlayer, playerId);
        }
        instanceCount++;
        errorReported = false;
        stopRequested = false;
        ((ThunderMediaDataSource) ioDataSource).setOnErrorListener(new ThunderMediaDataSource.ErrorListener() {
            @Override
            public void onError(final int dsResult, String reason) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(1);
                        Logger.error(playerName,"mediaplayer id:" + playerId + " MediaIODataSource onError:(-32202," + dsResult + ")");
                        handleError(THUNDER_DATASOURCE_ERROR, dsResult);
                    }
                }).start();
            }
        });
        Logger.debug(playerName, "create AndroidMediaPlayer mId = " + playerId);
    }

    /**
     * Only the first error is acted on: it releases the player and notifies the caller's listener
     * unless stop was requested. It returns true when the error was swallowed and false after
     * forwarding. When false goes back to Android's MediaPlayer, the platform then calls the
     * completion listener. The errorReported check in setOnCompletionListener keeps that call from
     * reaching the caller.
     */
    private boolean handleError(int what, int extra) {
        Logger.error("mediaplayer onError:" + what + " " + extra + " mId = " + playerId);
        if (this.errorReported) {
            return true;
        }
        // Both flags are set before releasing, so a second error raised during release returns at
        // the check above.
        errorReported = true;
        this.runOver = true;
        releasePlayer();
        if (stopRequested) {
            return true;
        }
        OnErrorListener listener = this.onErrorListener;
        if (listener != null) {
            listener.onError(this, what, extra);
        }
        return false;
    }

    /**
     * One instance is shared by the data source (from the constructor) and the MediaPlayer (via
     * setOnInfoListener). Each event carries the current source URL as playId, or null when no
     * source was set.
     */
    private MediaPlayer.OnInfoListener mediaInfoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Logger.info(playerName, "mediaPlayer onInfo:" + what + " " + extra + " mId = " + playerId);
            if (mInfoListener != null) {
                String playId = null;
                if (AndroidMediaPlayer.this.mediaSource != null) {
                    playId = mediaSource.getMediaUrl().getUrl();
                }
                mInfoListener.onInfo(AndroidMediaPlayer.this, what, extra, playId);
            }
            return false;
        }
    };

    /**
     * Set only by stop. Once true, handleError still releases the player but does not call the
     * caller's error listener.
     */
    private boolean stopRequested;

    /**
     * Closes the data source, stops playback if running, then resets and releases the MediaPlayer
     * and nulls it. Later calls find null and do nothing.
     */
    private void releasePlayer() {
        synchronized (releaseLock) {
            if (mediaPlayer != null) {
                Logger.debug("releasePlayer mediaplayer resource mId = " + playerId + ", isPlaying:" + mediaPlayer.isPlaying());
                try {
                    ioDataSource.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.debug(playerName,"release mediaplayer resource mId = " + playerId);
        reset();
    }

    @Override
    public int getAudioStreamCount() {
        int count = 0;
        try {
            if (runOver) {
                Logger.debug(playerName, "is runOver return;");
                return 0;
            }

            MediaPlayer.TrackInfo[] info;
            try {
                info = mediaPlayer.getTrackInfo();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return 0;
            }
            for (int i = 0; i < info.length; i++) {
                if (MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO ==
                        info[i].getTrackType()) {
                    count++;
                }
            }
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return count;
        }
    }

    @Override
    public long getCurrentPosition() {
        try {
            if (runOver) {
                Logger.debug(playerName, "is runOver return;");
                return 0;
            }
            return mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public long getDuration() {
        Logger.debug(playerName, "mediaplayer getDuration mId = " + playerId);
        try {
            if (runOver) {
                Logger.debug(playerName, "is runOver,getDuration return 0");
                return 0;
            }
            if (!prepared) {
                return 0;
            }
            return mediaPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        }
    }

    @Override
    public String getName() {
        return playerName;
    }

    @Override
    public boolean isLoopPlay() {
        try {
            if (runOver) {
                Logger.debug(playerName, "is runOver return;");
                return false;
            }
            return mediaPlayer.isLooping();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isPlaying() {
        if (runOver) {
            Logger.debug(playerName, "is runOver return;");
            return false;
        }
        if (paused) {
            return true;
        }

        if (!prepared) {
            return false;
        }

        try {
            boolean state = mediaPlayer.isPlaying();
            Logger.debug(playerName, "isPlaying = " + state + " mId = " + playerId);
            return state;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shared by pause, resume and start, so the paused flag always matches the last MediaPlayer
     * call that succeeded.
     */
    private final Object pauseLock = new Object ();
    @Override
    public boolean pause() {
        Logger.debug(playerName, "mediaplayer pause begin mId = " + playerId);
        if (runOver) {
            Logger.debug(playerName, "is runOver, pause return;");
            return false;
        }

        try {
            synchronized (pauseLock) {
                mediaPlayer.pause();
                // The flag is set only after pause succeeds; if pause throws, paused keeps its old
                // value and the call returns false.
                paused = true;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void prepareAsync() {
        Logger.debug(playerName, "mediaplayer prepareAsync begin mId = " + playerId);
        try {
            if (runOver) {
                Logger.debug(playerName, "is runOver return;");
                return;
            }

            mediaPlayer.prepareAsync();

        } catch (Exception e) {
            e.printStackTrace();
            handleError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
        Logger.debug(playerName, "mediaplayer prepareAsync end mId = " + playerId);
    }

    @Override
    public void reset() {
        Logger.debug(playerName, "mediaplayer reset begin mId = " + playerId);
        stop();
        errorReported = false;
    }

    @Override
    public void resume() {
        Logger.debug(playerName, "mediaplayer resume mId = "+ playerId);
        if (runOver) {
            Logger.debug(playerName, "is runOver, resume return;");
            return;
        }

        try {
            synchronized (pauseLock) {
                mediaPlayer.start();
                paused = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void seek(long time) {
        Logger.debug(playerName, "mediaplayer seek begin mId = "+ playerId);
        try {
            if (runOver) {
                Logger.debug(playerName, "is runOver, seek return");
                return;
            }
            mediaPlayer.seekTo((int) time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean selectAudioStream(int stream) {
        int count = 0;
        int ids[] = {-1, -1};
        try {
            if (runOver) {
                Logger.debug(playerName, "is runOver return;");
                return false;
            }

            // for more then two audio channel,  only first two
            MediaPlayer.TrackInfo[] info = mediaPlayer.getTrackInfo();
            for (int i = 0; i < info.length; i++) {
                if (MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO ==
                        info[i].getTrackType()) {
                    if (count >= 2) {
                        break;
                    }
                    ids[count++] = i;
                }
            }

            // stream is 1-based, 1 means channel 1
            if (stream < 1) {
                Logger.error("index error is " + 1 + ", reset to " +1);
                stream = 1;
            }
            if (count > 1) {
                backend.selectTrack(ids[stream - 1]);
            } else {
                backend.selectAudioStream(stream);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean setAudioChannelMode(int stream) {
        return selectAudioStream(stream);
    }

    @Override
    public void setDataSource(final media.MediaSource mediaSource) {
        if (mediaSource == null)
            return;
        this.mediaSource = mediaSource;

        // When the URLs still need checking, the MediaPlayer is left without a data source.
        if (mediaSource.needCheckUrls()) {
            Logger.debug(playerName, "mediaSource needCheck urls, delay setDataSource mId = " + playerId);
            return;
        }

        if (runOver) {
            Logger.warn(playerName, "setDataSource but runOver, return");
            return;
        }

        Logger.info(playerName, "mediaSource type = " + mediaSource.type + " mId = " + playerId);
        Logger.debug(playerName, "mediaSource == " + mediaSource.getMediaUrl().getUrl() + " mId = " + playerId);
        try {
            switch (mediaSource.type) {
                case 0:
                case 3:
                    if (ArchHelper.isRK3568()) {
                        // On this board, UDP URLs go to the MediaPlayer as plain strings; other
                        // URLs go through the data source.
                        if (mediaSource.getMediaUrl().getUrlType() == MediaUrl.UrlType.UrlTypeUDP) {
                            mediaPlayer.setDataSource(mediaSource.getMediaUrl().getUrl());
                        } else {
                            ioSource = mediaSource.getMediaUrl().getSource();
                            ioDataSource.setDataSource(ioSource, mediaSource);
                            mediaPlayer.setDataSource((MediaDataSource) ioDataSource);
                        }
                    } else if (ArchHelper.isQuanZhiA40()) {
                        mediaPlayer.setDataSource(mediaSource.getMediaUrl().getUrl());
                    } else if (ArchHelper.isT507()) {
                    	mediaPlayer.setDataSource(mediaSource.getMediaUrl().getUrl());
					} else {
                        ioSource = mediaSource.getMediaUrl().getSource();
                        ioDataSource.setDataSource(ioSource, mediaSource);
                        mediaPlayer.setDataSource((MediaDataSource) ioDataSource);
                    }
                    break;
                case 1:
                case 2:
                case 6:
                    ioSource = mediaSource.getMediaUrl().getSource();
                    ioDataSource.setDataSource(ioSource, mediaSource);
                    mediaPlayer.setDataSource((MediaDataSource) ioDataSource);
                    Logger.debug(playerName, "url " + mediaSource.getMediaUrl().getUrl() + " mId = " + playerId);
                    break;
                case 4:
                    mediaPlayer.setDataSource(mediaSource.getMediaUrl().getUrl());
                    break;
                default:
                    break;
            }

            // mediaPlayer can be nulled by a concurrent releasePlayer, so nativeMediaConfig is
            // only applied while it still exists.
            if (mediaPlayer != null) {
                MediaConfig.nativeMediaConfig(mediaPlayer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.debug(playerName, "setDataSource end mId = " + playerId);
    }

    @Override
    public void setFramesSurfaces(List<SurfaceFrameInfo> frames) {
        if (frames == null || frames.size() == 0) {
            return;
        }
        Logger.debug(playerName, "mediaplayer_setFramesSurfaces ");
        try {
            if (runOver) {
                Logger.debug(playerName, "is runOver return;");
                return;
            }

            backend.setFramesSurfaces(frames);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setLoopPlay(boolean loopPlay) {
        Logger.debug(playerName, "mediaplayer setLoopPlay loopPlay = " + loopPlay + " mId = " + playerId);
        try {
            if (runOver) {
                Logger.debug(playerName, "is runOver return;");
                return;
            }

            mediaPlayer.setLooping(loopPlay);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        Logger.debug(playerName, "mediaplayer setOnCompletionListener to mediaPlayer..... mId = " + playerId);
        onCompletionListener = listener;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				Logger.debug(playerName,
						"mediaplayer useMediaPlayer onCompletion " + "  runOver = " + runOver + "mId = " + playerId);
				if (listener != null && !errorReported && !runOver) {
					listener.onCompletion(AndroidMediaPlayer.this);
				}
			}
		});
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
        // The wrapper reads nothing but the handleError result. The stored listener is looked up
        // when an error occurs, so data source errors reach it too.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return handleError(what, extra);
            }
        });
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mInfoListener = listener;
        mediaPlayer.setOnInfoListener(mediaInfoListener);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
        Logger.debug(playerName, "mediaplayer setOnPreparedListener to mediaplayer.... mId = " + playerId);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
			public void onPrepared(MediaPlayer mediaplayer) {
                synchronized (speedLock) {
                    Logger.debug(playerName, "mediaplayer mediaPlayer onPrepared begin " + " mId = " + playerId);
                    if (runOver) {
                        releasePlayer();
                        Logger.debug(playerName, "mediaplayer runOver mediaPlayer onPrepared end mId = " + playerId);
                        return;
                    }
                    prepared = true;
                    backend.setVolume(volume);
                    if (tone != 0)
                        backend.setTone(tone);
                    Logger.debug(playerName, "mediaplayer mediaPlayer onPrepared end mId = " + playerId);
                }
                if (!runOver) {
                    if (listener != null) {
                        listener.onPrepared(AndroidMediaPlayer.this);
                    }
                }
            }
        });
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                Logger.info(playerName, "mediaPlayer onSeekComplete: mId = " + playerId);
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(AndroidMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void setSecondSurface(final Surface surface, SurfaceHolder holder) {
        if (surface != null || holder != null) {
            if (holder == null) {
                holder = new SurfaceHolder() {
                    @Override
                    public void addCallback(Callback callback) {

                    }

                    @Override
                    public Surface getSurface() {
                        return surface;
                    }

                    @Override
                    public Rect getSurfaceFrame() {
                        return null;
                    }

                    @Override
                    public boolean isCreating() {
                        return false;
                    }

                    @Override
                    public Canvas lockCanvas() {
                        return null;
                    }

                    @Override
                    public Canvas lockCanvas(Rect dirty) {
                        return null;
                    }

                    @Override
                    public void removeCallback(Callback callback) {

                    }

                    @Override
                    public void setFixedSize(int width, int height) {

                    }

                    @Override
                    public void setFormat(int format) {

                    }

                    @Override
                    public void setKeepScreenOn(boolean screenOn) {

                    }

                    @Override
                    public void setSizeFromLayout() {

                    }

                    @Override
                    public void setType(int type) {

                    }

                    @Override
                    public void unlockCanvasAndPost(Canvas canvas) {

                    }

                };
            }

            Logger.debug(playerName, "mediaplayer_setAuxiliaryDisplay " + holder.getSurface() + "mId = " + this.playerId + ">." + instanceCount);
            try {
                if (runOver) {
                    Logger.debug(playerName, "is runOver return;");
                    return;
                }

                backend.setAuxiliarySurface(holder);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (speed <= 0)
            return;
        synchronized (speedLock) {
            if (runOver)
                return;
            backend.setSpeed(speed);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        try {
            if (runOver) {
                Logger.debug(playerName, "is runOver return;");
                return;
            }
            Logger.debug(playerName, "mediaplayer setSurface mId = "+ playerId + "...surface=" + surface);
            backend.setSurface(surface);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int setTone(int tone) {//[-12, +12]

        if (tone < -12)
            tone = -12;
        else if (tone > 12)
            tone = 12;

        this.tone = tone;
        try {
            if (runOver) {
                Logger.debug(playerName, "is runOver return;");
                return 0;
            }
            if (!prepared) {
                return tone;
            }
            backend.setTone(tone);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        return tone;
    }

    @Override
    public void setVolume(int volume) {
        this.volume = volume;
        try {
            if (runOver) {
                Logger.debug(playerName, "is runOver return;");
                return;
            }
            if (!prepared) {
                return;
            }
            backend.setVolume(this.volume);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        try {
            if (runOver) {
                Logger.debug(playerName, "is runOver return;");
                return;
            }

            synchronized (pauseLock) {
                mediaPlayer.start();
                Logger.debug(playerName, "mediaplayer start end mId = " + playerId);
                paused = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
        Logger.debug(playerName, "mediaplayer stop begin mId = " + playerId);
		 try {
			 ioDataSource.close();
	     } catch (Exception e) {
			 e.printStackTrace();
		 }

        synchronized (speedLock) {
            stopRequested = true;
            releasePlayer();
            runOver = true;
        }
        Logger.debug(playerName,"mediaplayer stop end = " + playerId);
    }
}
