package app.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelmezo.sdk.score.LyricToneData;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSystemClock;

import app.audio.AudioSource;
import app.audiofactory.AudioSourceFactory;
import app.recording.RecordingController;
import app.recording.RecordingListener;
import callback.DownloadCallback;
import standin.StandIns;
import z4.ScoreCallback;

@RunWith(RobolectricTestRunner.class)
public class ScoreManagerTest {

    @Rule
    public final StandIns standIns = new StandIns();

    /** The MIDI note the singer sings now, 0 = silence. */
    private volatile int sung;
    private long samples;

    @Before
    public void feedMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
                double hz = 440 * Math.pow(2, (sung - 69) / 12.0);
                for (int i = offset; i + 1 < offset + length; i += 2, samples++) {
                    short value = sung == 0 ? 0 : (short) (8000 * Math.sin(2 * Math.PI * hz * samples / 48000));
                    buffer[i] = (byte) value;
                    buffer[i + 1] = (byte) (value >> 8);
                }
                return length;
            }
        });
    }

    @After
    public void stop() {
        ScoreManager.getInstance().stop2();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void followingTheReferenceScoresHighSilenceAndAWrongPitchLow() throws Exception {
        assertTrue(sing(0) > 95);
        assertEquals(0, sing(null), 0);
        assertTrue(sing(6) < 40);
    }

    @Test
    public void scoreFileTheHostLacksFailsTheDownload() throws Exception {
        assertEquals("failed 2 404", download("999999"));
    }

    private String download(String songNo) throws InterruptedException {
        String[] result = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        ScoreManager.getInstance().startRecording(songNo, new DownloadCallback() {
            @Override
            public void onDownloaded(String id, String path) {
                result[0] = path;
                done.countDown();
            }

            @Override
            public void onDownloadFailed(String id, int type, int code, String msg) {
                result[0] = "failed " + type + " " + code;
                done.countDown();
            }
        });
        assertTrue("no download result", done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    /**
     * Downloads song 100101's score file and sings along, the reference note + {@code shift} semitones
     * (null: silence), in 10 ms frames from the microphone; the player's position reaches the clock
     * every 300 ms as VideoPlayerManager's ticks set it. Returns the total score.
     */
    private double sing(Integer shift) throws Exception {
        File file = new File(download("100101"));
        Recorder recorder = new Recorder();
        Scores scores = new Scores();
        ScoreManager manager = ScoreManager.getInstance();
        manager.setToneListener(recorder);
        manager.setScoreCallback(scores);
        manager.setStartTime(0);
        manager.scoreSong("100101", file);
        assertTrue("scoring did not start", recorder.started.await(10, TimeUnit.SECONDS));

        AudioSource microphone = AudioSourceFactory.getInstance().createSource();
        microphone.start();
        byte[] frame = new byte[1024];
        for (long t = 0; scores.total < 0; t += 10) {
            assertTrue("no total", t < 20000);
            if (t % 300 == 0) {
                manager.setStartTime(t);
            }
            int pitch = pitchAt(scores.tones, t);
            sung = shift == null || pitch == 127 ? 0 : pitch + shift;
            microphone.read(frame, 0, frame.length);
            recorder.listener.onAudioData(frame);
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
        microphone.stop();
        manager.stop2();
        return scores.total;
    }

    private static int pitchAt(List<LyricToneData> tones, long time) {
        for (LyricToneData tone : tones) {
            if (tone.getStartTime() <= time && time < tone.getEndTime()) {
                return tone.getPitch();
            }
        }
        return 127;
    }

    /** Takes AudioRecorder's place (it is out of the build with VideoPlayerManager): the test reads the frames. */
    private static final class Recorder implements RecordingController {
        final CountDownLatch started = new CountDownLatch(1);
        volatile RecordingListener listener;

        @Override
        public void setFormat(RecordingListener listener, int sampleRate, int channelNum, int format) {
            assertEquals(48000, sampleRate);
        }

        @Override
        public void addListener(RecordingListener listener) {
            this.listener = listener;
            started.countDown();
        }

        @Override
        public void removeListener(RecordingListener listener) {
            this.listener = null;
        }
    }

    private static final class Scores implements ScoreCallback {
        volatile List<LyricToneData> tones;
        volatile double total = -1;

        @Override
        public void onScoreReady(List<LyricToneData> tones, int lower, int upper, long lastNoteEndTime) {
            this.tones = tones;
        }

        @Override
        public void onTotalScore(double score) {
            total = score;
        }

        @Override
        public void onWordScore(double score, boolean hit, LyricToneData tone) {
        }

        @Override
        public void onSentenceScore(double score) {
        }

        @Override
        public void onTone(int pitch) {
        }

        @Override
        public void onError(int type, int code, String msg) {
        }
    }
}
