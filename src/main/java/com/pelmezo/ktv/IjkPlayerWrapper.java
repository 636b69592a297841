/*
 * Adapts one playback engine to the AbstractThunderPlayer interface: Android's MediaPlayer when it
 * is allowed, requested and the device runs API 23 or later, and an IjkMediaPlayer otherwise. The
 * choice is fixed at construction, and every method branches on useSystemMediaPlayer. Callers set
 * listeners and a data source, then call prepareAsync and start, and backend callbacks are passed
 * on with this wrapper as the source. The runOver flag, guarded by stateLock, marks the instance
 * as finished. stop, reset, prepare failures and errors routed through notifyError set it and
 * release the backend, after which guarded calls return defaults. Static setters configure options
 * that are read when later instances are built.
 */
package com.pelmezo.ktv;

import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.thunderijkplayer.jni.NativeDataSource;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.MediaInfo;
import tv.danmaku.ijk.media.player.misc.IAndroidIO;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;

public class IjkPlayerWrapper extends AbstractThunderPlayer {

    /**
     * The constructor replaces this with a per-instance prefix such as "Ijkplayer 3 : ", which
     * getName also returns. The first constructor log still uses the plain value.
     */
    private String tag = "Ijkplayer";
    /**
     * Source that the IO callback installed in createIjkPlayer reads from. The callback reads it
     * at each call, so it follows the latest setDataSource. Plain-URL and native-path sources
     * leave it unchanged.
     */
    private MediaSource mediaIO;

    public IjkMediaPlayer ijkPlayer = null;
    /**
     * Shared by all instances, so each wrapper gets a distinct id; the first one built gets 1.
     */
    static AtomicInteger  playerIdCounter = new AtomicInteger(0);
    private int playerId = 0;
    MediaPlayer mediaPlayer = null;
    /**
     * Wraps mediaIO for the system player and for non-path ijk sources. releasePlayer closes it
     * after the backend is released.
     */
    private DataSource dataSource;
    private boolean mediaPlayerDisabled = false;
    /**
     * Static settings shared by every instance, read when a player is built or a volume is set, so
     * a change reaches only later builds or later calls. Each constructor also overwrites
     * fixVolumeByPcm for all instances.
     */
    private static boolean fixVolumeByPcm = false;
    private static boolean volumeOpenByPcm = false;
    private static boolean mediaCodecSync = false;
    private static boolean accurateSeek = false;
    /**
     * 100 means use Logger's own level; see getNativeLogLevel.
     */
    private static int logLevel = 100;
    /**
     * 0 or less leaves the ijk audio-sample-size option unset.
     */
    private static int audioSampleSize = 0;
    /**
     * Inputs to getPcmVol: minDb is used at full volume, and maxDb is the base that the scaled
     * volume is added to. The constructor replaces all three.
     */
    private int minDb = -6;
    private int maxDb = -40;
    private float volumeScale = 0.34f;

    private boolean useMediaPlayer;
    private String currentUrl = null;



    /**
     * Set once playback is over and never cleared. Every stateLock-guarded method checks it first,
     * so a stopped or failed instance cannot be restarted.
     */
    private boolean runOver = false;
    /**
     * Guards runOver and the backend calls that check it, so a release cannot null the player in
     * the middle of such a call.
     */
    private Object stateLock = new Object();
    /**
     * Serialises releasePlayer; markOverAndRelease takes it while already holding stateLock, so
     * the lock order is stateLock then releaseLock.
     */
    private Object releaseLock = new Object();
    /**
     * Per-instance count, raised in the constructor and lowered by the first real release. It
     * reads 1 while a backend is alive and 0 afterwards.
     */
    private int connectionCount = 0;
    /**
     * Last percent given to setVolume, expected in 0..100; applyVolume reads it.
     */
    private int volume = 100;

    /**
     * Zero-based stream slot after setAudioTrack, or the raw value stored by setAudioChannel or
     * setAudioChannelMode; -1 until one is chosen.
     */
    private int audioChannel = -1;
    /**
     * Filled by scanAudioTracks. audioStreamIndex keeps the overall track index of at most two
     * audio tracks, audioStreamCount counts how many were kept, and channelPosition is the running
     * track counter. None of them are reset between scans.
     */
    private int audioStreamCount = 0;
    private int channelPosition = 0;
    private int[] audioStreamIndex = {-1, -1};

    /**
     * Assigns the id, stores the settings, builds the data source and then the backend. The static
     * log, codec-sync, accurate-seek and sample-size settings must be set before this call to
     * reach the new ijk player.
     */
    IjkPlayerWrapper(boolean mediaPlayerDisabled, boolean useMediaPlayer, boolean fixVolumeByPcm, int minDb, int maxDb, float volumeScale) {
        playerId = playerIdCounter.incrementAndGet();
        Log.d(tag, "Ijkplayer useMediaPlayer:"+useMediaPlayer+",player id:"+playerId+",fixVolumeByPcm "+fixVolumeByPcm);
        tag = "Ijkplayer " + playerId + " : ";
        connectionCount++;

        this.mediaPlayerDisabled = mediaPlayerDisabled;
        this.useMediaPlayer = useMediaPlayer;
        this.minDb = minDb;
        this.maxDb = maxDb;
        this.volumeScale = volumeScale;
        this.fixVolumeByPcm = fixVolumeByPcm;

        if (useMediaPlayer) {
            dataSource = new ThunderMediaDataSource();
        }
        else {
            dataSource = new ThunderMediaDataSource();
            ((ThunderMediaDataSource) dataSource).setOnErrorListener(new ThunderMediaDataSource.ErrorListener() {
                @Override
                public void onError(final int errorCode, final String msg) {
                    // Only the ijk path hooks data-source errors. They are reported on a new
                    // thread after 1 ms, so notifyError, which stops and releases the player, does
                    // not run on the thread that raised the error.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SystemClock.sleep(1L);
                            Logger.error(tag, "ijkstate id:" + playerId + " MediaIODataSource onError:(-1004," + errorCode + ")");
                            notifyError(MediaPlayer.MEDIA_ERROR_IO, errorCode);
                        }
                    }).start();
                }
            });
        }
        initPlayer();

        Logger.debug(tag, "ijkstate creatPlayer " + connectionCount + ", player id:" + playerId);
    }

    /**
     * runOver is set and the backend released within one stateLock hold. Any guarded call waiting
     * on the lock then sees runOver and returns before it touches the now-null backend.
     */
    private void markOverAndRelease() {
        Logger.debug(tag, "ijkstate stopRunnable start");
        synchronized (stateLock) {
            runOver = true;
            releasePlayer();
        }
        Logger.debug(tag, "ijkstate stopRunnable end");
    }

    /**
     * True only when the system player is not disabled, was requested, and the device is on API 23
     * or later. For example, a request on API 22 falls back to ijk. API 23 is the level that
     * MediaPlayer.setDataSource(MediaDataSource), used in setDataSource, requires. None of the
     * inputs change after construction, so the answer is fixed per instance.
     */
    private boolean useSystemMediaPlayer() {
        if (mediaPlayerDisabled) {
            return false;
        }
        if (!useMediaPlayer) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            return true;
        }
        return false;
    }

    /**
     * Formats as "[name]:Video{decoder,impl},Audio{decoder,impl}"; null gives an empty string.
     */
    public static String describeMediaInfo(MediaInfo mediaInfo) {
        if (mediaInfo == null)
            return new String();

        return String.format("[%s]:Video{%s,%s},Audio{%s,%s}",
                mediaInfo.mMediaPlayerName,
                mediaInfo.mVideoDecoder,
                mediaInfo.mVideoDecoderImpl,
                mediaInfo.mAudioDecoder, mediaInfo.mAudioDecoderImpl);
    }
    /**
     * Shared error exit for backend, data-source and open failures. It marks the instance over,
     * stops and releases it, then reports to the listener with this wrapper as the source. The
     * listener is read at call time, so one set after an asynchronous failure was scheduled still
     * receives it.
     */
    private void notifyError(int errorCode, int extra) {
           synchronized (stateLock) {
                  runOver = true;
              }
           stop();
           if (onErrorListener != null) {
               onErrorListener.onError(IjkPlayerWrapper.this, errorCode, extra);
             }
    }


    /**
     * Only a positive setting is applied, clamped to 7..200: 500 becomes 200, 3 becomes 7, and 0
     * sets nothing.
     */
    private void applyAudioSampleSize(IjkMediaPlayer player) {
        if (audioSampleSize > 0) {
            int audioSampleSizeLimited = Math.max(Math.min(audioSampleSize, 200), 7);
            player.setOption(4, "audio-sample-size", audioSampleSizeLimited);
        }
    }

    /**
     * Read in initPlayer and setVolume, so it affects players built afterwards and volume calls on
     * any instance.
     */
    public static void setVolumeOpenByPcm(boolean volumeOpenByPcm) {
        IjkPlayerWrapper.volumeOpenByPcm = volumeOpenByPcm;
    }

    /**
     * Scans audio tracks under stateLock, so the stream count is ready before the prepared
     * listener runs. The listener is called outside the lock, so it can call guarded methods back.
     * It is skipped if the instance was stopped in the meantime.
     */
    private void handlePrepared() {
        synchronized (stateLock) {
            if (runOver) {
                return;
            }
            scanAudioTracks();
        }
        if (!runOver && onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    /**
     * createIjkPlayer reads this, so only instances constructed afterwards use it; the same holds
     * for the other static setters.
     */
    public static void setAudioSampleSize(int AudioSampleSize) {
        IjkPlayerWrapper.audioSampleSize = AudioSampleSize;
    }

    public static void setAccurateSeek(boolean accurateSeek) {
        IjkPlayerWrapper.accurateSeek = accurateSeek;
    }

    // Maps the app log level onto ijkplayer's native log priority
    public static int getNativeLogLevel() {
        // The sentinel 100 defers to Logger's current level.
        int logLevel = IjkPlayerWrapper.logLevel;
        if (logLevel == 100) {
            logLevel = Logger.getLogLevel();
        }
        // The mapping runs in reverse order: app level 0 or below gives 8, 1 gives 6, 2 gives 5, 3
        // gives 4, and 4 or above gives 3.
        if (logLevel <= 0) {
            return 8;
        } else if (logLevel >= 4) {
            return 3;
        } else if (logLevel == 1) {
            return 6;
        } else if (logLevel == 2) {
            return 5;
        } else {
            return 4;
        }
    }

    /**
     * Takes a one-based stream number and clamps it to a zero-based slot. With two streams, 0 maps
     * to slot 0 and 5 to slot 1; with no streams, 3 maps to -1. The slot is stored even when the
     * instance is over. With one stream, the ijk path switches channel mode using the track index
     * instead of selecting a track. With none, it returns -1 without touching the backend.
     */
    private int setAudioTrack(int audioChannel) {
        int selectAudioIndex = audioChannel - 1;
        if (selectAudioIndex < 0) {
            this.audioChannel = 0;
        } else {
            if (selectAudioIndex >= audioStreamCount) {
                this.audioChannel = audioStreamCount - 1;
            } else {
                this.audioChannel = selectAudioIndex;
            }
        }

        // A negative slot arises only when audioStreamCount is 0, and the count checks below then
        // return before any index is passed on.
        int trackIndex = this.audioChannel < 0 ? -1 : audioStreamIndex[this.audioChannel];
        Logger.debug(tag, "setAudioTrack, selectAudioIndex:" + this.audioChannel + ", audioChanel:" + audioChannel + ", audio_count:" + audioStreamCount + ", trackIndex:" + trackIndex);

        synchronized (stateLock) {
            if (runOver) {
                return this.audioChannel;
            }
            if (useSystemMediaPlayer()) {
                if (audioStreamCount == 0) {
                    return -1;
                } else if (audioStreamCount == 1) {
                    mediaPlayer.selectTrack(trackIndex);
                    return this.audioChannel;
                } else {
                    mediaPlayer.selectTrack(trackIndex);
                }
            } else {
                if (audioStreamCount == 0) {
                    return -1;
                } else if (audioStreamCount == 1) {
                    Logger.debug(tag, "setAudioTrack audio count:" + audioStreamCount + ", trackIndex:" + trackIndex);
                    ijkPlayer.seletcAudioChannel(trackIndex);
                    return this.audioChannel;
                } else {
                    Logger.debug(tag, "setAudioTrack audio count:" + audioStreamCount + ", trackIndex:" + trackIndex);
                    ijkPlayer.selectTrack(trackIndex);
                }
            }
        }
        return this.audioChannel;
    }

    public static void setMediaCodecSync(boolean mediaCodecSync) {
        IjkPlayerWrapper.mediaCodecSync = mediaCodecSync;
    }

    /**
     * Creates the single backend this instance uses. For ijk, PCM volume is forced on when
     * fixVolumeByPcm is set; otherwise it follows the static volumeOpenByPcm.
     */
    private void initPlayer() {
        if (useSystemMediaPlayer()) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
        }
        else {
            ijkPlayer = createIjkPlayer();
            if (fixVolumeByPcm) {
                ijkPlayer.setVolumeOpenByPcm(1);
            } else {
                ijkPlayer.setVolumeOpenByPcm(volumeOpenByPcm ? 1 : 0);
            }
        }
    }

    /**
     * Exceptions are printed and swallowed, so a volume change never propagates a failure to the
     * caller.
     */
    private void setPcmVolume(int dbvol) {
        try {
            Log.d("setPcmVol", " Db = " + dbvol);
            ijkPlayer.setVolumeByPcm(dbvol);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Walks the track list, recording the position of each audio track in audioStreamIndex and
     * advancing channelPosition. For tracks video, audio, audio, audio it records {1, 2}, sets the
     * count to 2 and ends with channelPosition 3. Without an ijk player or a track list, the count
     * becomes 0.
     */
    private void scanAudioTracks() {
        if (ijkPlayer == null) {
            audioStreamCount = 0;
            return;
        }
        IjkTrackInfo[] trackInfos = ijkPlayer.getTrackInfo();
        if (trackInfos == null) {
            audioStreamCount = 0;
            return;
        }

        for (IjkTrackInfo ti : trackInfos) {
            // track type 2 is audio
            if (IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO == ti.getTrackType()) {
                // Only two slots exist, so later audio tracks are dropped; continue also skips the
                // channelPosition increment for them.
                if (audioStreamCount >= 2) {
                    continue;
                }
                audioStreamIndex[audioStreamCount] = channelPosition;
                Logger.debug(tag, "Found audio track, audio_index[" + audioStreamCount + "]=" + channelPosition);
                audioStreamCount++;
            }
            channelPosition++;
        }
    }

    public static void setLogLevel(int logLevel) {
        IjkPlayerWrapper.logLevel = logLevel;
    }

    /**
     * Releases whichever backend exists, closes the data source and lowers connectionCount. A
     * second call finds the player null and returns before closing the data source again. It is
     * reached with stateLock held via markOverAndRelease.
     */
    private void releasePlayer() {
        Logger.debug(tag, "ijkstate releasePlayer begin");

        synchronized(releaseLock) {
        if (useSystemMediaPlayer()) {
                if (mediaPlayer == null) {
                    return ;
                }
                Logger.debug(tag, "ijkstate before stop isPlaying " + mediaPlayer.isPlaying());
                // stop is called only while playing; reset and release run in either case.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                Logger.debug(tag, "ijkstate after stop");
                mediaPlayer.reset();
                mediaPlayer.release();
                Logger.debug(tag, "ijkstate after release");
                mediaPlayer = null;
            }
        else {
                if (ijkPlayer == null) {
                    return ;
                }

                ijkPlayer.stop();
                SystemClock.sleep(20L);
                Logger.d("player id:" + playerId + ", stop");

                ijkPlayer.reset();
                ijkPlayer.release();
                ijkPlayer = null;
            }

            // An IOException from close is printed and ignored, so the count update and the log
            // still run.
            try {
                dataSource.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            connectionCount--;
            Logger.debug(tag, "PlayerConnect " + connectionCount);
        }
        Logger.debug(tag, "ijkstate releasePlayer end");
    }


    /**
     * Scales the percent to a gain, for example 75 to 0.75, for the system player and for ijk's
     * normal volume. When fixVolumeByPcm is set, ijk gets a dB level from getPcmVol instead. Any
     * exception is printed and swallowed.
     */
    private void applyVolume() {

        try {
            float fvolume = volume / 100.0f;
            if (useSystemMediaPlayer()) {
                mediaPlayer.setVolume(fvolume, fvolume);
            }
            else {

                if (!fixVolumeByPcm) {
                    ijkPlayer.setVolume(fvolume, fvolume);
                } else {
                    int dbVol = getPcmVol(volume);
                    Log.d("resetPcmVol", " Db = " + dbVol);
                    ijkPlayer.setVolumeByPcm(dbVol);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return;
    }

    /**
     * Maps a percent to dB: 0 or less gives maxDb - 20, 100 or more gives minDb, and values in
     * between give ceil(volume * volumeScale) + maxDb. With the defaults -6, -40 and 0.34: 0 gives
     * -60, 10 gives ceil(3.4) - 40 = -36, and both 99 and 100 give -6.
     */
    public int getPcmVol(int volume) {
        int dbVol = 0;
        if (volume <= 0) {
            dbVol = maxDb - 20;
        } else if (volume >= 100) {
            dbVol = minDb;
        } else {
            dbVol = Double.valueOf(Math.ceil(volume * volumeScale)).intValue() + maxDb;
        }
        Logger.debug(tag, "getPcmVol to set dbVol is " + dbVol);
        return dbVol;
    }


    /**
     * Builds an ijk player from fixed options plus the static codec-sync, sample-size,
     * accurate-seek and log settings. It also installs an IO callback that serves reads from
     * mediaIO.
     */
    public IjkMediaPlayer createIjkPlayer() {
        Logger.debug(tag, "ijkstate createPlayer begin player id:" + playerId);
        final IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        // Called on the class, so the level applies to all ijk players, not only this one.
        IjkMediaPlayer.native_setLogLevel(getNativeLogLevel());
        ijkMediaPlayer.setOption(4, "soundtouch", 1L);

        if (mediaCodecSync) {
            ijkMediaPlayer.setOption(4, "mediacodec-sync", 1L);
        }
        ijkMediaPlayer.setOption(4, "mediacodec-all-videos", 1L);
        // 丢帧参考
        ijkMediaPlayer.setOption(4, "framedrop", 1L);
        // With start-on-prepared at 0, playback waits for an explicit start() after preparation.
        ijkMediaPlayer.setOption(4, "start-on-prepared", 0L);
        ijkMediaPlayer.setOption(1, "http-detect-range-support", 0L);
        ijkMediaPlayer.setOption(2, "skip_loop_filter", 48L);
        ijkMediaPlayer.setOption(4, "max-buffer-size", 512000);

        applyAudioSampleSize(ijkMediaPlayer);

        ijkMediaPlayer.setOption(4, "enable-accurate-seek", accurateSeek ? 1L : 0L);
        // With no source stored, open and close report 0, and read and seek report -1.
        ijkMediaPlayer.setAndroidIOCallback(new IAndroidIO() {
            @Override
            public int close() throws IOException {
                if (mediaIO == null) {
                    return 0;
                }
                mediaIO.close();
                return 0;
            }

            @Override
            public int open(String url) throws IOException {
                if (mediaIO == null) {
                    return 0;
                }

                // A negative open result is never passed back. ijk gets 0, and the failure is
                // reported on a new thread after 5 ms through notifyError with EXTRA_ERROR_NOSONG.
                // For example, an open that returns -3 yields 0 here while the error path stops
                // the player.
                int openn = mediaIO.open(url);
                Logger.debug(tag, "open: " + openn + " s= " + url);

                if (openn < 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SystemClock.sleep(5L);

                            Logger.error(tag, "ijkstate id:" + playerId + " IAndroidIO onError:(-1004, -102)");
                            notifyError(MediaPlayer.MEDIA_ERROR_IO, EXTRA_ERROR_NOSONG);
                        }
                    }).start();
                }

                return Math.max(openn, 0);
            }

            @Override
            public int read(byte[] buffer, int amount) throws IOException {
                if (mediaIO == null) {
                    return -1;
                }
                else {
                    return mediaIO.read(buffer, 0, amount);
                }
            }

            @Override
            public long seek(long offset, int whence) throws IOException {
                if (mediaIO == null) {
                    return -1;
                }
                // whence follows FFmpeg: 0 = SEEK_SET, 0x10000 = AVSEEK_SIZE, 0x20000 = AVSEEK_FORCE
                switch (whence) {
                    // Plain and forced seeks both move to offset, a size query returns the source
                    // size, and any other mode returns -1.
                    case 0:
                    case 131072:
                        return mediaIO.seek(offset);

                    case 65536:
                        return mediaIO.getSize();
                }
                return -1;
            }
        });
        Logger.debug(tag, "ijkstate createPlayer player id:"+playerId);
        return  ijkMediaPlayer;
    }


    /**
     * Ignored on the system player; on ijk the value is handed to the player unchanged.
     */
    public void setNativeAudioCallback(long callback) {
        if (useSystemMediaPlayer()) {
            return ;
        }
        ijkPlayer.setNativeAudioCallback(callback);
    }



    /**
     * Returns the stored value as is: a zero-based slot after setAudioTrack, or the raw value
     * after setAudioChannelMode.
     */
    @Override
    public int getAudioChannelStatus() {
        return audioChannel;
    }

    /**
     * Rescans lazily while the count is 0, for example when called before preparation finished; a
     * non-zero count is returned from cache.
     */
    @Override
    public int getAudioStreamCount() {
        if (0 == audioStreamCount) {
            scanAudioTracks();
        }
        return this.audioStreamCount;
    }

    /**
     * Returns 0 once the instance is over or when no backend exists. Holding stateLock keeps a
     * release from nulling the player during the read.
     */
    @Override
    public long getCurrentPosition() {
        synchronized (stateLock) {
            if (runOver) {
                return 0;
            }
            if (useSystemMediaPlayer()) {
                if (mediaPlayer != null) {
                    return mediaPlayer.getCurrentPosition();
                } else {
                    return 0;
                }
            }
            if (ijkPlayer != null) {
                return ijkPlayer.getCurrentPosition();
            }
            return 0;
        }
    }


    @Override
    public long getDuration() {
        synchronized (stateLock) {
            if (runOver) {
                return 0;
            }
            if (useSystemMediaPlayer()) {
                if (mediaPlayer != null) {
                    return mediaPlayer.getDuration();
                } else {
                    return 0;
                }
            }
        if (ijkPlayer != null) {
            return ijkPlayer.getDuration();
        }
        return 0;
        }
    }
    @Override
    public MediaInfo getMediaInfo() {
        // Null on the system path; the ijk path needs a player that has not been released.
        if (useSystemMediaPlayer()) {
            return null;
        }
      return ijkPlayer.getMediaInfo();
    }

    @Override
    public String getName() {
        return tag;
    }

    @Override
    public boolean isLoopPlay() {
        synchronized (stateLock) {
            if (runOver) {
                return false;
            }

            if (useSystemMediaPlayer()) {
                return mediaPlayer.isLooping();
            }
            if (ijkPlayer != null) {
                return ijkPlayer.isLooping();
            }
            return false;
        }
    }
    @Override
    public boolean isPlaying() {
        synchronized (stateLock) {
            if (runOver) {
                return false;
            }

            if (useSystemMediaPlayer()) {
                return mediaPlayer.isPlaying();
            }
            return ijkPlayer.isPlaying();
        }
    }
    /**
     * Same contract as setNativeAudioCallback, for the play-audio callback.
     */
    public void setNativePlayCallback(long callback) {
        if (useSystemMediaPlayer()) {
            return ;
        }
        ijkPlayer.setNativePlayAudioCallback(callback);
    }



    /**
     * Takes no stateLock and does not check runOver; it relies on the null checks instead. An
     * IllegalStateException from ijk becomes false.
     */
    @Override
    public boolean pause() {
        Logger.debug(tag, "ijkstate pause begin");

        if (useSystemMediaPlayer()) {
            if (mediaPlayer == null) {
                return false;
            }
            mediaPlayer.pause();
            return true;
        }
        if (ijkPlayer == null) {
            return false;
        }

        try {
            ijkPlayer.pause();
            Logger.debug(tag, "player id:" + playerId + ", pause");
            return true;
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
            return false;
        }

    }
    /**
     * A failure from either backend marks the instance over before the exception is rethrown, so
     * later guarded calls become no-ops. On an instance that is already over, it only logs.
     */
    @Override
    public void prepareAsync() {
        Logger.debug(tag, "ijkstate prepareAsync begin");


        synchronized (stateLock) {
            if (!runOver) {
                try {
                    if (useSystemMediaPlayer()) {
                        mediaPlayer.prepareAsync();
                    } else {
                        ijkPlayer.prepareAsync();
                        Logger.debug(tag, "player id:" + playerId + ", prepareAsync");
                    }
                } catch (Exception ex) {
                    runOver = true;
                    throw ex;
                }
            } else {
                Logger.warn("ijkstate prepareAsync player is runOver!");
            }
        }
        Logger.debug(tag, "ijkstate prepareAsync end");
    }
    /**
     * Identical to stop: the instance is marked over, released, and cannot be prepared again.
     */
    @Override
    public void reset() {
        Logger.debug(tag, "ijkstate reset begin");
        markOverAndRelease();
    }
    /**
     * Acts like start without the start log; it does nothing once the instance is over.
     */
    @Override
    public void resume() {
        Logger.debug(tag, "ijkstate resume begin");

        synchronized (stateLock) {
            if (runOver) {
                return;
            }

            if (useSystemMediaPlayer()) {
                mediaPlayer.start();
                return ;
            }
            ijkPlayer.start();
            Logger.debug(tag, "player id:" + playerId + ", resume");
        }
    }
    /**
     * The system player takes an int, so timeMs is narrowed before seeking.
     */
    @Override
    public void seek(long timeMs) {
        Logger.debug(tag, "ijkstate seek begin");

        synchronized (stateLock) {
            if (runOver) {
                return;
            }

            if (useSystemMediaPlayer()) {
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo((int)timeMs);
                    return ;
                }
                else {
                    return ;
                }
            }
            if (ijkPlayer != null) {
                ijkPlayer.seekTo(timeMs);
                Logger.debug(tag, "player id:" + playerId + ", seekTo:" + timeMs);
                return ;
            }
        }
        return ;
    }
    /**
     * Always returns true; the slot that setAudioTrack chose is discarded.
     */
    @Override
    public boolean selectAudioStream(int stream) {
        setAudioTrack(stream);
        return true;
    }
    /**
     * The raw value is stored first, then replaced by setAudioTrack's zero-based slot; for
     * example, 2 with two streams returns 1. A backend exception is printed, and the slot already
     * stored is returned.
     */
    @Override
    public int setAudioChannel(int audioChannel) {
        this.audioChannel = audioChannel;

        try {
            setAudioTrack(audioChannel);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return this.audioChannel;
    }

    /**
     * Switches channel mode only when exactly one audio stream was found; otherwise it returns
     * false, and a stream must be selected instead. The system path only records the value.
     */
    @Override
    public boolean setAudioChannelMode(int audioChannel) {
        if (audioStreamCount != 1) {
            Logger.debug(tag, "current stream count is " + audioStreamCount + ",please set audio stream");

            return false;
        }

        synchronized (stateLock) {
            if (runOver) {
                return false;
            }

            if (useSystemMediaPlayer()) {
                this.audioChannel = audioChannel;
            }
            else {
                // Skips the backend call when the requested mode is already active.
                if (ijkPlayer.getSelectAudioChannel() != audioChannel) {
                    this.audioChannel = audioChannel;
                    ijkPlayer.seletcAudioChannel(audioChannel);
                    Logger.debug(tag, "setAudioChannelMode mode:" + audioChannel);
                } else {
                    Logger.debug(tag, "current channel mode is " + audioChannel + ",don't need change ");
                }
            }
        }
        return true;
    }
    /**
     * Sets the ijk aremote_sample_rate option; the system player does not support it.
     */
    @Override
    public void setAudioRemoteSampleRate(int sampleRate) {
        synchronized (stateLock) {
            if (runOver) {
                return;
            }
            if (useSystemMediaPlayer()) {
                Logger.debug(tag, "setAudioRemoteSampleRate do not suppert by MediaPlayer");
                return ;
            }
            if (ijkPlayer != null) {
                Logger.debug(tag, "IjkMediaPlayer setAudioRemoteSampleRate:" + sampleRate);
                ijkPlayer.setOption(4, "aremote_sample_rate", sampleRate);
            }
        }
    }
    /**
     * Not guarded by stateLock or runOver, so the system path needs a MediaPlayer that has not
     * been released.
     */
    @Override
    public void setAudioStreamType(int streamType) {
        if (useSystemMediaPlayer()) {
            mediaPlayer.setAudioStreamType(streamType);
            return ;
        }
        if (ijkPlayer != null) {
            ijkPlayer.setAudioStreamType(streamType);
        }
    }
    /**
     * Stores the source. If its URLs still need checking, nothing is attached, and a later call
     * must finish the job. Otherwise the type picks the route. Types 0 and 3 stream from the
     * source, except that an absolute path on ijk goes through NativeDataSource. Type 4 hands the
     * URL to the player. Types 1, 2, 6 and 8 use an ijkio:androidio: URL read through the IO
     * callback, which the system player cannot take. Other types attach nothing. An IOException is
     * printed and swallowed.
     */
    @Override
    public void setDataSource(media.MediaSource mediaSource) {
        if (mediaSource == null) {
            return;
        }
        this.mediaSource = mediaSource;
        if (mediaSource.needCheckUrls()) {
            Logger.debug(tag, "mediaSource needCheck urls, delay setDataSource");
            return;
        }
        Logger.debug(tag, "ijkstate mediaSource");
        try {
            // Kept so every onInfo event can pass it to the listener.
            currentUrl = mediaSource.getMediaUrl().getUrl();
            switch (mediaSource.type) {
                case 0:
                case 3:
                    if (useSystemMediaPlayer()) {
                        mediaIO = mediaSource.getMediaUrl().getSource();
                        if (mediaIO != null) {
                            dataSource.setDataSource(mediaIO, mediaSource);
                            mediaPlayer.setDataSource((MediaDataSource)dataSource);
                        }
                        else {
                            Logger.error(tag, "iMediaIO is null");
                        }
                    }
                    else {
                        String url = mediaSource.getMediaUrl().getUrl();
                        // A path such as /data/song.mkv takes this route; anything not starting
                        // with "/" is read through mediaIO.
                        if (!TextUtils.isEmpty(url) && url.startsWith("/")) {
                            NativeDataSource nativeDataSource = new NativeDataSource(url);
                            ijkPlayer.setDataSource(nativeDataSource.getDataSourceProtocol());
                            Logger.debug(tag, "player id:" + playerId + ", setNativeDataSource url:" + url);

                        }
                        else {


                            mediaIO = mediaSource.getMediaUrl().getSource();

                            if (mediaIO != null) {
                                dataSource.setDataSource(mediaIO, mediaSource);

                                ijkPlayer.setDataSource(dataSource);
                                Logger.debug(tag, "player id:" + playerId + ", setDataSource");
                            } else {
                                Logger.error(tag, "iMediaIO is null");
                            }
                        }
                    }
                    break;
                case 4:
                    if (useSystemMediaPlayer()) {
                        mediaPlayer.setDataSource(mediaSource.getMediaUrl().getUrl());
                    }
                    else {
                        ijkPlayer.setDataSource(mediaSource.getMediaUrl().getUrl());
                        Logger.debug(tag, "player id:" + playerId + ", url " + mediaSource.getMediaUrl().getUrl());
                    }
                    break;


                case 1:
                case 2:
                case 6:
                case 8:


                        // Only checks that a source exists; the URL itself is prefixed, so "song"
                        // becomes "ijkio:androidio:song", and the reads come from mediaIO.
                        mediaIO = mediaSource.getMediaUrl().getSource();
                        if (useSystemMediaPlayer()) {
                            Logger.error(tag, "ijkio source do not suppert by MediaPlayer");
                        } else if (mediaIO != null) {
                            ijkPlayer.setDataSource("ijkio:androidio:" + mediaSource.getMediaUrl().getUrl());
                            Logger.debug(tag, "player id:" + playerId + ", ijkio url " + mediaSource.getMediaUrl().getUrl());
                        } else {
                            Logger.error(tag, "iMediaIO is null");
                        }

                    break;


                default:
                    break;

            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.debug(tag, "ijkstate setDataSource end");
    }
    @Override
    public void setLoopPlay(boolean loop) {
        synchronized (stateLock) {
            if (runOver) {
                return;
            }
            if (useSystemMediaPlayer()) {
                mediaPlayer.setLooping(loop);
                 return ;
            }
            if (ijkPlayer != null) {
                ijkPlayer.setLooping(loop);
            }
        }
    }
    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        if (useSystemMediaPlayer()) {
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                    if (listener != null) {
                        listener.onBufferingUpdate(IjkPlayerWrapper.this, percent);
                    }
                }
            });
            return;
        }
        ijkPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
                if (listener != null) {
                    listener.onBufferingUpdate(IjkPlayerWrapper.this, percent);
                }
            }
        });
    }
    /**
     * Stops, and therefore releases, the player before notifying, so the listener sees an instance
     * that is already over. On ijk it also installs a control listener that returns null for every
     * segment.
     */
    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        Logger.debug(tag, "ijkstate setOnCompletionListener to ijkMediaPlayer");
        if (useSystemMediaPlayer()) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Logger.debug(tag, "ijkstate useMediaPlayer onCompletion");
                    stop();
                    if (listener != null) {
                        listener.onCompletion(IjkPlayerWrapper.this);
                    }
                }
            });
        }
        else {
            ijkPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(IMediaPlayer iMediaPlayer) {
                    Logger.debug(tag, "ijkMediaPlayer useIjk onCompletion");
                    Logger.debug(tag, "player id:" + playerId + ", onComplete");
                    stop();
                    if (listener != null) {
                        listener.onCompletion(IjkPlayerWrapper.this);
                    }
                }
            });

            ijkPlayer.setOnControlMessageListener(new IjkMediaPlayer.OnControlMessageListener() {
                @Override
                public String onControlResolveSegmentUrl(int segment) {
                    return null;
                }
            });
        }
    }
    /**
     * Stored for notifyError, which data-source and open failures also use. Backend errors are
     * routed through it and marked handled by returning true.
     */
    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        this.onErrorListener = listener;
        if (useSystemMediaPlayer()) {
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    Logger.error(tag, "ijkstate onError:" + what + " " + extra);
                    notifyError(what, extra);
                    return true;
                }
            });
        }
        else {
            ijkPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(final IMediaPlayer ijkMediaPlayer, final int what, final int extra) {
                    Logger.error(tag, "ijkstate onError:" + what + " " + extra + "...ijkId=" + playerId);
                    notifyError(what, extra);
                    return true;
                }
            });
        }
    }

    /**
     * Passes the URL recorded by setDataSource with every event and returns true for each one.
     */
    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        if (useSystemMediaPlayer()) {
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                    if (listener != null) {
                        listener.onInfo(IjkPlayerWrapper.this, what, extra, currentUrl);
                    }
                    return true;
                }
            });
        }
        else {
            ijkPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer mediaPlayer, int what, int extra) {

                    if (listener != null) {
                        listener.onInfo(IjkPlayerWrapper.this, what, extra, currentUrl);
                    }
                    return true;
                }
            });
        }
    }
    /**
     * Both paths end in handlePrepared, so audio tracks are scanned before the stored listener
     * runs.
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        Logger.debug(tag, "ijkstate setOnPreparedListener to ijkMediaPlayer");
        this.onPreparedListener = listener;

        if (useSystemMediaPlayer()) {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    Logger.debug(tag, "ijkstate onPrepared");
                    handlePrepared();
                }
            });
            return;
        }
        ijkPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                Logger.debug(tag, "player id:" + playerId + ", onPrepared");
                handlePrepared();
            }
        });
    }
    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {

        if (useSystemMediaPlayer()) {
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    Logger.debug(IjkPlayerWrapper.this.tag, "onSeekComplete");
                    if (listener != null) {
                        listener.onSeekComplete(IjkPlayerWrapper.this);
                    }
                }
            });
            return;
        }
        ijkPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                Logger.debug(IjkPlayerWrapper.this.tag, "onSeekComplete");
                if (listener != null) {
                    listener.onSeekComplete(IjkPlayerWrapper.this);
                }
            }
        });
    }
    /**
     * The system player reports no sample aspect ratio, so 0 and 0 are passed. The listener must
     * not be null, because it is called unchecked.
     */
    @Override
    public void setOnVideoSizeChangedListener(final RectChangeListener listener) {
        if (useSystemMediaPlayer()) {
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                    listener.onRectChanged(IjkPlayerWrapper.this, width, height, 0, 0);
                }
            });
            return;
        }
        ijkPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
                listener.onRectChanged(IjkPlayerWrapper.this, width, height, sarNum, sarDen);
            }
        });
    }
    /**
     * Non-positive speeds are ignored, and the system player does not support speed changes.
     */
    @Override
    public void setSpeed(float speed) {
        if (speed <= 0) {
            return ;
        }
        synchronized (stateLock) {
            if (runOver) {
                return;
            }
            if (useSystemMediaPlayer()) {
                Logger.debug(tag, "setSpeed do not suppert by MediaPlayer");
                return ;
            }
            if (ijkPlayer != null) {
                Logger.debug(tag, "IjkMediaPlayer setSpeed:" + speed);
                ijkPlayer.setSpeed(speed);
            }
        }
    }
    @Override
    public void setSurface(Surface surface) {
        synchronized (stateLock) {
            if (runOver) {
                return;
            }

            if (useSystemMediaPlayer()) {
                mediaPlayer.setSurface(surface);
                 return;
            }

            if (ijkPlayer != null) {
                ijkPlayer.setSurface(surface);
                Logger.debug(tag, "ijk setsurface:" + surface);
            }
        }
    }
    /**
     * Maps the flag to the ijk aremote option as 1 or 0; it does nothing on the system player.
     */
    @Override
    public void setTinyAlsaOpen(boolean isTinyAlsaOpen) {
        Logger.debug(tag, "setTinyAlsaInfo jkplayer " + ijkPlayer + ", isTinyAlsaOpen:" + isTinyAlsaOpen);
        synchronized (stateLock) {
            if (runOver) {
                return;
            }

            if (useSystemMediaPlayer()) {
                Logger.debug(tag, "setTinyAlsaInfo  no suppert    " + isTinyAlsaOpen);
                return;
            }

            if (ijkPlayer != null) {
                Logger.debug(tag, "IjkMediaPlayer final setTinyAlsaOpen    " + isTinyAlsaOpen);
                ijkPlayer.setOption(4, "aremote", isTinyAlsaOpen ? 1L : 0L);

            }
        }
    }

    /**
     * Converts percent to ijk's tone factor as percent / 50 + 1: 0 gives 1.0, 50 gives 2.0, and
     * -25 gives 0.5. Returns -1 when the instance is over or has no ijk player. Otherwise it
     * returns percent, including on the system player, where nothing changes.
     */
    @Override
    public int setTone(int percent) {
        Logger.debug(tag, "ijkstate set tone begin");
        synchronized (stateLock) {
            if (runOver) {
                return -1;
            }
            if (!useSystemMediaPlayer()) {
                if (ijkPlayer == null) {
                    return -1;
                }

                float tone = percent / 50.0f + 1.0f;
                Logger.debug(tag, "player id:" + playerId + ", tone:" + tone);
                ijkPlayer.setTone(tone);
            }

        }

        return percent;
    }

    @Override
    public void setVideoDelayTime(int diff) {
        if (useSystemMediaPlayer()) {
            Logger.warn("MediaPlayer do not support setVideoDelayTime");
            return;
        } else {
            if (ijkPlayer != null) {
                ijkPlayer.setVideoDelayTime(diff);
            }
        }
    }
    /**
     * Stores the percent. When only volumeOpenByPcm is set, it sends a dB level straight to ijk;
     * otherwise applyVolume chooses between gain and fixed PCM dB.
     */
    @Override
    public void setVolume(int volume) {
        this.volume = volume;
        if (!fixVolumeByPcm && volumeOpenByPcm) {
            setPcmVolume(getPcmVol(volume));
        } else {
            applyVolume();
        }
    }
    /**
     * Does nothing once the instance is over; on ijk it logs the data source and decoder summary
     * after starting.
     */
    @Override
    public void start() {
        synchronized (stateLock) {
            if (runOver) {
                return;
            }

            if (useSystemMediaPlayer()) {
                mediaPlayer.start();
            }
            else {
                ijkPlayer.start();
                Logger.debug(tag, "player id:" + playerId + ", start " + ijkPlayer.getDataSource() + " getMediaInfo : " + describeMediaInfo(ijkPlayer.getMediaInfo()));
            }
        }
        Logger.debug(tag, "ijkstate start end");
    }
    /**
     * Marks the instance over and releases it for good. No code clears runOver, so playing again
     * needs a new wrapper.
     */
    @Override
    public void stop() {
        Logger.d("ijkstate stop begin");
        markOverAndRelease();
    }
}
