/*
 * Stands in for the maker's fork of ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (a native
 * renderer, not served), with the members IjkPlayerWrapper calls. It decodes nothing: it takes the data source
 * (IMediaDataSource, the "ijkio:androidio:" IO callbacks, a native IO protocol from NativeProtocols, or a
 * file path / http URL), reads the head of the media on a thread and parses a WAV header (at 0, or behind the
 * maker's 128-byte local header), reports prepared with one audio track, then runs a clock from
 * android.os.SystemClock for position and duration (speed applies), reports rendering start (info 3) on the
 * first start, seek complete, and completion at the end (or loops). Options, volume, tone, surfaces and
 * native callbacks are taken and have no effect. Events go to the looper of the thread that created it.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;

import tv.danmaku.ijk.media.player.misc.IAndroidIO;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo;
import tv.danmaku.ijk.media.player.misc.NativeProtocols;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final String ANDROID_IO = "ijkio:androidio:";
    private static final int LOCAL_HEADER = 128;

    private final Handler handler;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private IAndroidIO androidIO;
    private IMediaDataSource mediaDataSource;
    private String dataSource;
    private IAndroidIO ioToOpen;
    private String pathToOpen;

    private volatile boolean released;
    private boolean prepared;
    private boolean playing;
    private boolean started;
    private boolean looping;
    private long durationMs;
    private long positionMs;
    private long startedAt;
    private float speed = 1.0f;
    private IjkTrackInfo[] tracks;
    private int selectedAudioChannel = 0;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            playing = false;
            positionMs = durationMs;
            if (looping) {
                positionMs = 0;
                start();
            } else if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public interface OnControlMessageListener {
        String onControlResolveSegmentUrl(int segment);
    }

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public static void native_setLogLevel(int level) {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setAndroidIOCallback(IAndroidIO io) {
        androidIO = io;
    }

    public void setDataSource(String path) throws IOException {
        dataSource = path;
        if (path.startsWith(ANDROID_IO)) {
            ioToOpen = androidIO;
            pathToOpen = path.substring(ANDROID_IO.length());
        } else {
            pathToOpen = path;
        }
    }

    public void setDataSource(IMediaDataSource source) {
        dataSource = String.valueOf(source);
        mediaDataSource = source;
    }

    public void setDataSource(long nativeProtocol) {
        dataSource = "native:" + nativeProtocol;
        ioToOpen = NativeProtocols.get(nativeProtocol);
        pathToOpen = dataSource;
    }

    public String getDataSource() {
        return dataSource;
    }

    private static int readFully(InputStream in, byte[] head) throws IOException {
        int n = 0;
        while (n < head.length) {
            int len = in.read(head, n, head.length - n);
            if (len < 0) {
                break;
            }
            n += len;
        }
        return n;
    }

    /** reads the head of the media; -1 when the source cannot be read */
    private int readHead(byte[] head) throws IOException {
        if (mediaDataSource != null) {
            int n = 0;
            while (n < head.length) {
                int len = mediaDataSource.readAt(n, head, n, head.length - n);
                if (len <= 0) {
                    break;
                }
                n += len;
            }
            return n == 0 ? -1 : n;
        }
        if (ioToOpen != null) {
            if (ioToOpen.open(pathToOpen) < 0) {
                return -1;
            }
            int n = 0;
            byte[] chunk = new byte[head.length];
            while (n < head.length) {
                int len = ioToOpen.read(chunk, head.length - n);
                if (len <= 0) {
                    break;
                }
                System.arraycopy(chunk, 0, head, n, len);
                n += len;
            }
            return n == 0 ? -1 : n;
        }
        if (pathToOpen.startsWith("http://") || pathToOpen.startsWith("https://")) {
            try (InputStream in = new URL(pathToOpen).openStream()) {
                return readFully(in, head);
            }
        }
        try (RandomAccessFile file = new RandomAccessFile(pathToOpen.replaceFirst("^file://", ""), "r")) {
            return file.read(head);
        }
    }

    private static int le(byte[] b, int off, int size) {
        int v = 0;
        for (int i = size - 1; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xff);
        }
        return v;
    }

    private static boolean tag(byte[] b, int off, String tag) {
        return off + 4 <= b.length && new String(b, off, 4, java.nio.charset.StandardCharsets.US_ASCII).equals(tag);
    }

    /** duration in ms of a WAV file whose header is in head, or -1 */
    private static long parseWav(byte[] head, int length) {
        int off = tag(head, 0, "RIFF") ? 0 : tag(head, LOCAL_HEADER, "RIFF") ? LOCAL_HEADER : -1;
        if (off < 0 || !tag(head, off + 8, "WAVE")) {
            return -1;
        }
        int byteRate = 0;
        for (int chunk = off + 12; chunk + 8 <= length; chunk += 8 + le(head, chunk + 4, 4)) {
            if (tag(head, chunk, "fmt ")) {
                byteRate = le(head, chunk + 16, 4);
            } else if (tag(head, chunk, "data") && byteRate > 0) {
                return (le(head, chunk + 4, 4) & 0xffffffffL) * 1000 / byteRate;
            }
        }
        return -1;
    }

    private void post(Runnable event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    event.run();
                }
            }
        });
    }

    private void postError() {
        post(new Runnable() {
            @Override
            public void run() {
                if (onErrorListener != null) {
                    onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_IJK_PLAYER, 0);
                }
            }
        });
    }

    public void prepareAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] head = new byte[4096];
                int length;
                try {
                    length = readHead(head);
                } catch (IOException e) {
                    length = -1;
                }
                // a failing IMediaDataSource or IO callback reports its own error through the app
                boolean appIO = mediaDataSource != null || ioToOpen == androidIO && androidIO != null;
                if (length < 0) {
                    if (!appIO) {
                        postError();
                    }
                    return;
                }
                final long duration = parseWav(head, length);
                if (duration < 0) {
                    postError();
                    return;
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        durationMs = duration;
                        tracks = new IjkTrackInfo[]{new IjkTrackInfo(IjkTrackInfo.MEDIA_TRACK_TYPE_AUDIO)};
                        prepared = true;
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(IjkMediaPlayer.this);
                        }
                    }
                });
            }
        }, "IjkMediaPlayer-prepare").start();
    }

    private void schedule() {
        handler.removeCallbacks(completion);
        if (playing) {
            handler.postDelayed(completion, (long) ((durationMs - positionMs) / speed));
        }
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        schedule();
        if (!started) {
            started = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (onInfoListener != null) {
                        onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    public void pause() {
        positionMs = getCurrentPosition();
        playing = false;
        schedule();
    }

    public void stop() {
        pause();
    }

    public void seekTo(long msec) {
        positionMs = Math.max(0, Math.min(msec, durationMs));
        startedAt = SystemClock.uptimeMillis();
        schedule();
        post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    public void reset() {
        stop();
        prepared = started = false;
        positionMs = durationMs = 0;
        mediaDataSource = null;
        ioToOpen = null;
        pathToOpen = null;
        tracks = null;
    }

    public void release() {
        released = true;
        reset();
        handler.removeCallbacksAndMessages(null);
    }

    public long getCurrentPosition() {
        if (!playing) {
            return positionMs;
        }
        long position = positionMs + (long) ((SystemClock.uptimeMillis() - startedAt) * speed);
        return Math.min(position, durationMs);
    }

    public long getDuration() {
        return durationMs;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setSpeed(float speed) {
        positionMs = getCurrentPosition();
        startedAt = SystemClock.uptimeMillis();
        this.speed = speed;
        schedule();
    }

    public IjkTrackInfo[] getTrackInfo() {
        return tracks;
    }

    public void selectTrack(int track) {
        selectedAudioChannel = track;
    }

    public void seletcAudioChannel(int channel) {
        selectedAudioChannel = channel;
    }

    public int getSelectAudioChannel() {
        return selectedAudioChannel;
    }

    public MediaInfo getMediaInfo() {
        MediaInfo info = new MediaInfo();
        info.mMediaPlayerName = "ijkplayer";
        info.mAudioDecoder = "pcm";
        return info;
    }

    public void setVolume(float left, float right) {
    }

    public void setVolumeOpenByPcm(int open) {
    }

    public void setVolumeByPcm(int db) {
    }

    public void setTone(float tone) {
    }

    public void setVideoDelayTime(int delay) {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setSurface(Surface surface) {
    }

    public void setNativeAudioCallback(long callback) {
    }

    public void setNativePlayAudioCallback(long callback) {
    }

    public void setOnControlMessageListener(OnControlMessageListener listener) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
