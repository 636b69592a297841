package app.ui;

import android.content.Context;
import android.media.AudioFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelmezo.ktv.player.mediaplayer.video.IMediaPlayer;
import com.pelmezo.ktvplayer.Video.VideoPlayerManager;
import com.pelmezo.ktvplayer.common.LyricLine;
import com.pelmezo.ktvplayer.common.LyricLineView;
import com.pelmezo.sdk.score.LyricToneData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.karaoke.AudioRecorder;
import app.score.ScoreManager;
import callback.ScoreCallback;

/**
 * 评分: the microphone (AudioRecorder) is scored by ScoreManager against the song's score file; the pitch
 * lane of the lyric view follows the player, and the running score goes to VideoPlayerManager.
 */
public class LyricScorer implements ScoreCallback {
    private static final String TAG = "LyricScorer";
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IMediaPlayer player;
    private LyricLineView lyricView;
    private List<LyricLine> lines;
    private double score;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player != null && lyricView != null) {
                lyricView.setCurrentTime(player.getCurPosition(), false);
                lyricView.checkFinishedLines();
            }
            handler.postDelayed(this, 40);
        }
    };

    public LyricScorer(Context context) {
        this.context = context;
    }

    public void start() {
        AudioRecorder recorder = new AudioRecorder(48000, 1, AudioFormat.ENCODING_PCM_16BIT);
        recorder.prepareRecorder();
        ScoreManager manager = ScoreManager.getInstance();
        manager.setCacheDir(getCachePath());
        manager.setToneListener(recorder);
        manager.setScoreCallback(this);
    }

    /** The folder of the score files, new_&lt;songId&gt;.txt. */
    public String getCachePath() {
        return new File(context.getFilesDir(), "score").getAbsolutePath();
    }

    public void attach(IMediaPlayer player, String songId, LyricLineView view) {
        this.player = player;
        score = 0;
        lines = null;
        if (view != null) {
            view.reset();
        }
        setLyricView(view);
        ScoreManager.getInstance().stop2();
        try {
            ScoreManager.getInstance().scoreSong(songId, new File(getCachePath(), "new_" + songId + ".txt"));
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "no score file for " + songId);
        }
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void setLyricView(LyricLineView view) {
        lyricView = view;
        if (view != null) {
            if (lines != null) {
                view.setLyricLines(lines);
            }
            if (player != null) {
                view.setCurrentTime(player.getCurPosition(), true);
            }
        }
    }

    public void pause() {
        handler.removeCallbacks(tick);
        if (lyricView != null) {
            lyricView.pause();
        }
    }

    public void resume() {
        if (lyricView != null) {
            lyricView.resume();
        }
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
        player = null;
        if (lyricView != null) {
            lyricView.reset();
        }
    }

    @Override
    public void onScoreReady(List<LyricToneData> tones, int lower, int upper, long lastNoteEndTime) {
        List<LyricLine> notes = new ArrayList<>();
        for (LyricToneData tone : tones) {
            if (tone.getPitch() != 127) {
                notes.add(new LyricLine(tone.getStartTime(), tone.getEndTime(), tone.getPitch(), ""));
            }
        }
        lines = notes;
        if (lyricView != null) {
            lyricView.setLyricLines(notes);
        }
    }

    @Override
    public void onTotalScore(double score) {
        this.score = score;
        VideoPlayerManager.getInstance().setD(score);
    }

    @Override
    public void onWordScore(double score, boolean hit, LyricToneData tone) {
        this.score += score;
        VideoPlayerManager.getInstance().setD(this.score);
    }

    @Override
    public void onSentenceScore(double score) {
    }

    @Override
    public void onTone(int pitch) {
        if (lyricView != null) {
            lyricView.updateCurrentPitch(pitch);
        }
    }

    @Override
    public void onError(int type, int code, String msg) {
        Log.e(TAG, "score file unreadable: " + type + "," + code + " " + msg);
    }
}
