/*
 * Scores a sung performance against the lyric notes. onHit filters detected tones by sound level
 * and passes the rest to onTick. onToneEnd turns the hits counted during a finished tone into a
 * word score and adds it to a running sentence sum; at each sentence start that sum goes into the
 * total. The clock decides when onUpdate first publishes the total, and each result is pushed to
 * an optional ScoreCallback.
 */
package app.score;

import android.util.Log;

import com.pelmezo.sdk.score.LyricToneData;

import java.util.List;

import callback.ScoreCallback;

/**
 * 歌唱评分上层控制类.
 */
public class StandardScoreImpl extends ToneScorer {
    private final double scorePerUnit;
    // number of 5-pitch segments covering the range [lower, upper]
    private int segmentCount;

    private PlayClock clock;

    private ScoreCallback callback = null;

    public StandardScoreImpl(List<LyricToneData> toneData, List<List<LyricToneData>> lyricList,
                             int hitCount, int upper, int lower,
            int minScore, int tolerance, long lastNoteEndTime, PlayClock clock) {
        super(toneData, lyricList, hitCount, upper, lower, minScore, lastNoteEndTime);
        this.tolerance = tolerance;
        // Ceiling of the pitch span divided by 5: lower 50 and upper 71 span 22 pitches, giving
        // (22+4)/5 = 5.
        this.segmentCount = ((upper - lower + 1) + 4) / 5;
        // 100 points are split evenly over the scorable notes; 50 notes give 2.0 each.
        scorePerUnit = 100.0 / hitCount;
        this.clock = clock;
    }

    @Override
    protected void onUpdate() {
        // The active flag makes the total publish only once, the first time the clock reaches
        // startTime.
        long curTs = clock.getPosition();
        //首次开始唱更新总得分
        if (curTs >= startTime && !active) {
            ratio = scoreCount; //初始化界面上的ratio
            if (callback != null) {
                callback.onTotalScore(ratio);
            }
            active = true;
        }
    }

    @Override
    protected void onToneEnd(LyricToneData lastWord) {

        if (this.hitCount == 0.0) {
            return;
        }

        // Skips when no tone is pending, or when the pending tone shares a start or end time with
        // lastWord, that is, when lastWord is still the same tone.
        if (lastTone == null
                || lastTone.getStartTime() == lastWord.getStartTime()
                || lastTone.getEndTime() == lastWord.getEndTime()) {
            return;
        }
        if (basePitch == 0) {
            Log.i("totalWord", "totalWord: " + basePitch);
            return;
        }

        // number of 10 ms units in the tone, truncated
        double count = (lastTone.getEndTime() - lastTone.getStartTime()) / 10L;
        if (count == 0.0) {
            Log.i("count", "count: " + count);
            return;
        }

        // Fraction of 10 ms units that got a hit: 3 hits over a 255 ms tone give 3 / 25 = 0.12.
        double interval = hitCount / count;

        double hitScore = scorePerUnit;
        boolean isFirst = isFirstInLine(this.lastTone);
        boolean isLast = isLastInLine(this.lastTone);
        // Below 0.1, a tone in the middle of a line is scaled down: 2 hits over 25 units give
        // 0.08, so 2.0 becomes 1.6. The first and last tones of a line keep the full score.
        if (interval < 0.1 && !isFirst && !isLast) {
            hitScore *= 10.0 * interval;
        }

        if (interval > 0.1) {
            if (callback != null) {
                callback.onWordScore(hitScore, true, this.lastTone);
            }

            if (missed) {
                missed = false;
            }
        } else {
            // At exactly 0.1 or below, the word is reported as missed only if the missed flag was
            // set; the flag is cleared either way.
            if (missed) {
                if (callback != null) {
                    callback.onWordScore(hitScore, false, this.lastTone);
                }
                missed = false;
            } else {
                if (callback != null) {
                    callback.onWordScore(hitScore, true, this.lastTone);
                }
            }

        }
        scoreSum += hitScore;

        // A sentence start closes the previous sentence: its sum is added to the total and
        // reported, then reset.
        if (lastWord.isSentenceStart()) {
            scoreCount += scoreSum;
            if (callback != null) {
                callback.onSentenceScore(scoreSum);
            }
            scoreSum = 0.0;
        }

        // Clearing both makes the next tone start counting from zero.
        lastTone = null;

        hitCount = 0.0;
        Log.d("StandardScoreImpl", "SumScore:" + scoreCount);
    }

    @Override
    protected void onHit(int toneId, int soundLevel, boolean isTooHigh) {
        // Samples below the level threshold are dropped before any counting.
        if (!isAboveThreshold(soundLevel)) {
            return;
        }
        onTick(toneId);
    }

    @Override
    protected void onTick(int toneId) {
        super.onTick(toneId);

        if (callback != null) {
            callback.onTone(toneId);
        }
    }

    public void setCallback(ScoreCallback callback) {
        this.callback = callback;
    }

}
