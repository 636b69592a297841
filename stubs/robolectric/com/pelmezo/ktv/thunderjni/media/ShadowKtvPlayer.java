/*
 * Stands in for the natives of KtvPlayer (the HiSilicon player in the maker's native library, which we
 * cannot have): a plain device. It takes a source (a file path or the first of a URL list); prepareAsync
 * fails (-1) without one or for a missing file, else posts MEDIA_PREPARED, with the URL for a URL source
 * (KtvPlayer then fetches the duration). A local WAV file is an audio song: before MEDIA_PREPARED it posts
 * MEDIA_AUDIOPREPARED with its PCM format (one stream), and once started it hands the PCM on in 100 ms
 * blocks (MEDIA_AUDIOWRITEDATA, stream 0) at the file's pace, then MEDIA_PLAYBACK_COMPLETE (or again from
 * the start when looping). Anything else is a video: started, it posts MEDIA_VIDEO_RUNNING and runs a
 * clock. pause/resume hold and go on, stop ends the run (MEDIA_STOPPED), mute and loop are kept.
 * The other natives answer Robolectric's defaults.
 */
package com.pelmezo.ktv.thunderjni.media;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(KtvPlayer.class)
public class ShadowKtvPlayer {
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_STOPPED = 8;
    private static final int MEDIA_VIDEO_RUNNING = 10;
    private static final int MEDIA_AUDIOPREPARED = 300;
    private static final int MEDIA_AUDIOWRITEDATA = 301;
    private static final AtomicInteger ids = new AtomicInteger();

    private Object ref;
    private String source;
    private Wav wav;
    private volatile Thread run;
    private volatile boolean paused, loop, muted;
    private volatile long position;

    @Implementation
    protected int PlayerCreate(Object weakRef, int mode, int decoderMode) {
        ref = weakRef;
        return ids.incrementAndGet();
    }

    @Implementation
    protected int _setDataSourceFile(int playerID, byte[] path) {
        source = new String(path);
        return 0;
    }

    @Implementation
    protected int _setDataSourceUrls(int playerID, byte[][] urls, int[] keyMoments) {
        source = new String(urls[0]);
        return 0;
    }

    @Implementation
    protected int _prepareAsync(int playerID) {
        boolean url = source != null && source.contains("://");
        if (source == null || (!url && !new File(source).isFile())) {
            return -1;
        }
        wav = url ? null : Wav.read(source);
        if (wav != null) {
            post(MEDIA_AUDIOPREPARED, 0, 0, "{\"AudioInfoList\":[{\"SamplesRate\":" + wav.rate
                    + ",\"SamplesBits\":" + wav.bits + ",\"Channels\":" + wav.channels + ",\"dbVolume\":0}]}");
        }
        post(MEDIA_PREPARED, 0, 0, url ? source : null);
        return 0;
    }

    @Implementation
    protected int _prepare(int playerID) {
        return _prepareAsync(playerID);
    }

    @Implementation
    protected int _start(int playerID) {
        if (source == null || run != null) {
            return -1;
        }
        paused = false;
        position = 0;
        run = new Thread(this::play, "ShadowKtvPlayer" + playerID);
        run.start();
        return 0;
    }

    private void play() {
        Thread self = Thread.currentThread();
        if (wav == null) {
            post(MEDIA_VIDEO_RUNNING, 0, 0, null);
        }
        long block = wav == null ? 0 : wav.byteRate / 10;
        long offset = 0;
        while (run == self) {
            if (!sleep()) {
                return;
            }
            if (paused) {
                continue;
            }
            position += 100;
            if (wav == null) {
                continue;
            }
            if (offset >= wav.length) {
                if (!loop) {
                    run = null;
                    post(MEDIA_PLAYBACK_COMPLETE, 0, 0, null);
                    return;
                }
                offset = 0;
                position = 0;
            }
            byte[] data = wav.read(offset, (int) Math.min(block, wav.length - offset));
            offset = data == null ? wav.length : offset + data.length;
            if (data != null) {
                post(MEDIA_AUDIOWRITEDATA, 0, 0, data);
            }
        }
    }

    private static boolean sleep() {
        try {
            Thread.sleep(100);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    @Implementation
    protected boolean _pause(int playerID) {
        paused = run != null;
        return paused;
    }

    @Implementation
    protected int _resume(int playerID) {
        paused = false;
        return 0;
    }

    @Implementation
    protected int _stop(int playerID) {
        Thread thread = run;
        run = null;
        if (thread != null) {
            thread.interrupt();
            post(MEDIA_STOPPED, 0, 0, null);
        }
        return 0;
    }

    @Implementation
    protected int _reset(int playerID) {
        _stop(playerID);
        source = null;
        wav = null;
        return 0;
    }

    @Implementation
    protected boolean _isPlaying(int playerID) {
        return run != null && !paused;
    }

    @Implementation
    protected boolean _isPaused(int playerID) {
        return run != null && paused;
    }

    @Implementation
    protected boolean _isVideoRunning(int playerID) {
        return run != null && wav == null;
    }

    @Implementation
    protected int _getPlayerType(int playerID) {
        return source == null ? KtvPlayer.KTVPLAYER_TYPE_NONE
                : wav != null ? KtvPlayer.KTVPLAYER_TYPE_AUDIO : KtvPlayer.KTVPLAYER_TYPE_VIDEO;
    }

    @Implementation
    protected long _getCurPosition(int playerID) {
        return position;
    }

    @Implementation
    protected long _getDuration(int playerID) {
        return wav == null ? 0 : wav.length * 1000 / wav.byteRate;
    }

    @Implementation
    protected int _getAudioStreamCount(int playerID, int decoderID) {
        return wav == null ? 0 : 1;
    }

    @Implementation
    protected boolean _selectAudioStream(int playerID, int decoderID, int streamIndex) {
        return streamIndex < _getAudioStreamCount(playerID, decoderID);
    }

    @Implementation
    protected boolean _setIsLoop(int playerID, boolean enable) {
        loop = enable;
        return true;
    }

    @Implementation
    protected boolean _getIsLoop(int playerID) {
        return loop;
    }

    @Implementation
    protected int _setMute(int playerID, int enable, boolean immediate) {
        muted = enable != 0;
        return enable;
    }

    @Implementation
    protected boolean _isMute(int playerID) {
        return muted;
    }

    private void post(int what, int arg1, int arg2, Object obj) {
        ReflectionHelpers.callStaticMethod(KtvPlayer.class, "postEventFromNative",
                ClassParameter.from(Object.class, ref), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2),
                ClassParameter.from(Object.class, obj));
    }

    /** A PCM WAV file: its format and where its data lies. */
    private static final class Wav {
        String path;
        int channels, rate, bits, byteRate;
        long start, length;

        static Wav read(String path) {
            try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
                byte[] head = new byte[12];
                file.readFully(head);
                if (!new String(head, 0, 4).equals("RIFF") || !new String(head, 8, 4).equals("WAVE")) {
                    return null;
                }
                Wav wav = new Wav();
                wav.path = path;
                byte[] chunk = new byte[8];
                while (file.read(chunk) == 8) {
                    String id = new String(chunk, 0, 4);
                    long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                    if (id.equals("fmt ")) {
                        byte[] fmt = new byte[16];
                        file.readFully(fmt);
                        ByteBuffer b = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                        wav.channels = b.getShort(2);
                        wav.rate = b.getInt(4);
                        wav.byteRate = b.getInt(8);
                        wav.bits = b.getShort(14);
                        file.seek(file.getFilePointer() + size - 16);
                    } else if (id.equals("data")) {
                        wav.start = file.getFilePointer();
                        wav.length = Math.min(size, file.length() - wav.start);
                        return wav.byteRate > 0 ? wav : null;
                    } else {
                        file.seek(file.getFilePointer() + size);
                    }
                }
                return null;
            } catch (IOException e) {
                return null;
            }
        }

        byte[] read(long offset, int size) {
            byte[] data = new byte[size];
            try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
                file.seek(start + offset);
                file.readFully(data);
            } catch (IOException e) {
                return null;
            }
            return data;
        }
    }
}
