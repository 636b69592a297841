package callback;

import com.pelmezo.sdk.score.LyricToneData;

import java.util.List;

/** What ScoreManager reports while it scores a song. */
public interface ScoreCallback {
    void onScoreReady(List<LyricToneData> tones, int lower, int upper, long lastNoteEndTime);
    void onTotalScore(double score);
    void onWordScore(double score, boolean hit, LyricToneData tone);
    void onSentenceScore(double score);
    void onTone(int pitch);
    void onError(int type, int code, String msg);
}
