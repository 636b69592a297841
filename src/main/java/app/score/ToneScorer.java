/*
 * Scores sung notes against a timed list of lyric tones. Each detected note passes through
 * findMatchingTone, then onScoreReady, then onUpdate. Subclasses receive onToneEnd when a non-rest
 * tone is entered, and onHit with the compared pitch and whether it matched. One cursor over tones
 * and another over tonesByLine make each lookup start where the last one ended, which assumes
 * notes arrive in time order. loadLyric registers the listener and finish unregisters it.
 */
package app.score;

import com.pelmezo.sdk.score.LyricToneData;

import java.text.DecimalFormat;
import java.util.List;

public abstract class ToneScorer extends ScoreListener {
    protected long startTime;
    /**
     * Expected in ascending time order, because the scan only moves forward from cursor.
     */
    protected List<LyricToneData> tones;
    /**
     * The same tones grouped by line; used only to decide whether a tone opens or closes a line.
     */
    protected List<List<LyricToneData>> tonesByLine;
    protected LyricToneData lastTone;
    protected int cursor;
    protected int minThreshold;
    protected int minPitch;
    protected int maxPitch;
    protected int basePitch;
    protected double scoreSum;
    protected double scoreCount;
    protected double ratio;
    /**
     * Added to each lyric pitch before comparing; volatile so that a write from another thread is
     * seen by the next comparison.
     */
    protected volatile int pitchOffset;
    protected boolean active;
    /**
     * Set on any miss and never cleared in this class.
     */
    protected boolean missed;
    /**
     * Largest allowed difference between the compared pitch and the target pitch.
     */
    protected int tolerance = 3;
    protected double hitCount;
    private int groupCursor;
    private DecimalFormat scoreFormat = new DecimalFormat("######0.00");

    protected ToneScorer(List<LyricToneData> tones, List<List<LyricToneData>> tonesByLine, int basePitch, int maxPitch, int minPitch, int minThreshold, long startTime) {
        this.tones = tones;
        this.tonesByLine = tonesByLine;
        this.maxPitch = maxPitch;
        this.minPitch = minPitch;
        this.basePitch = basePitch;
        this.startTime = startTime;
        this.minThreshold = minThreshold;
    }

    protected abstract void onUpdate();

    protected abstract void onToneEnd(LyricToneData tone);

    protected abstract void onHit(int pitch, int volume, boolean match);

    protected void onTick(int pitch) {
    }

    protected void onScoreReady(int pitch, int volume) {
    }

    @Override
    public void onNoteDetected(long timestampStart, long timestampStop, int pitch, int volume) {
        this.findMatchingTone(timestampStart, timestampStop, pitch, volume);
        this.onScoreReady(pitch, volume);
        this.onUpdate();
    }

    protected void findMatchingTone(long timestampStart, long timestampStop, int pitch, int volume) {
        // Wraps back to the start once the cursor has passed the last tone.
        if (this.cursor >= this.tones.size()) {
            this.cursor = 0;
        }

        for (int i = this.cursor; i < this.tones.size(); i++) {
            LyricToneData tone = this.tones.get(i);
            long startTime = tone.getStartTime();
            long endTime = tone.getEndTime();
            // The note must lie wholly inside the tone, with its start in [start, end) and its
            // stop in (start, end]; a note that straddles two tones matches neither.
            if (timestampStart >= startTime && timestampStart < endTime && timestampStop > startTime && timestampStop <= endTime) {
                // At a sentence start, onToneEnd fires only if the previously matched tone did not
                // have pitch 127. Elsewhere it fires for every tone whose pitch is not 127, and in
                // both cases it receives the newly matched tone.
                if (tone.isSentenceStart()) {
                    if (this.lastTone != null && this.lastTone.getPitch() != 127) {
                        this.onToneEnd(tone);
                    }
                } else if (tone.getPitch() != 127) {
                    this.onToneEnd(tone);
                }

                this.lastTone = tone;
                // Notes that are too quiet, or tones whose pitch is out of range, still move the
                // cursor but neither count as hits nor call onHit.
                if (this.isAboveThreshold(volume)) {
                    int lyricPitch = tone.getPitch();
                    if (lyricPitch <= this.maxPitch && lyricPitch >= this.minPitch && lyricPitch < 127) {
                        int toneWithOffset = lyricPitch + this.pitchOffset;
                        boolean isFirst = this.isFirstInLine(tone);
                        boolean isLast = this.isLastInLine(tone);
                        // For tones among the first three of a line, or the last tone of a line,
                        // the target is compared with itself, so they always count as hits.
                        // Example: with pitchOffset 2 and lyric pitch 60 the target is 62; a sung
                        // 66 mid-line differs by 4 and misses, but at a line edge it scores.
                        int comparedPitch = !isFirst && !isLast ? pitch : toneWithOffset;
                        boolean match = false;
                        if (Math.abs(comparedPitch - toneWithOffset) <= this.tolerance) {
                            this.hitCount += 1.0;
                            match = true;
                        } else {
                            this.missed = true;
                        }

                        this.onHit(comparedPitch, volume, match);
                        this.cursor = i;
                    } else {
                        this.cursor = i;
                    }
                } else {
                    this.cursor = i;
                }
                break;
            }
        }

    }

    /**
     * Searches lines from groupCursor onward, each line from its end, for a tone with the same
     * start and end times. Only a line's final index passes toneIndex > size - 2, and rests don't
     * qualify. Lines before groupCursor are never searched, and when a found tone fails the test,
     * the scan continues into later lines.
     */
    protected boolean isLastInLine(LyricToneData tone) {
        if (this.tonesByLine != null) {
            long timestampStart = tone.getStartTime();
            long timestampStop = tone.getEndTime();
            if (this.groupCursor >= this.tonesByLine.size()) {
                this.groupCursor = 0;
            }

            for (int groupIndex = this.groupCursor; groupIndex < this.tonesByLine.size(); groupIndex++) {
                List<LyricToneData> thisLine = this.tonesByLine.get(groupIndex);
                if (thisLine != null) {
                    int toneIndex = thisLine.size() - 1;

                    for (int thisLineSize = thisLine.size(); toneIndex >= 0; toneIndex--) {
                        LyricToneData thisTone = thisLine.get(toneIndex);
                        long thisToneTimestampStart = thisTone.getStartTime();
                        long thisToneTimestampEnd = thisTone.getEndTime();
                        if (timestampStart == thisToneTimestampStart && timestampStop == thisToneTimestampEnd) {
                            this.groupCursor = groupIndex;
                            if (toneIndex > thisLineSize - 2 && thisTone.getPitch() < 127) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Runs the same search as isLastInLine but from each line's start, and treats indices 0 to 2
     * as first. It is called before isLastInLine, so its groupCursor update decides where that
     * search begins.
     */
    protected boolean isFirstInLine(LyricToneData tone) {
        if (this.tonesByLine != null) {
            long timestampStart = tone.getStartTime();
            long timestampStop = tone.getEndTime();
            if (this.groupCursor >= this.tonesByLine.size()) {
                this.groupCursor = 0;
            }

            for (int groupIndex = this.groupCursor; groupIndex < this.tonesByLine.size(); groupIndex++) {
                List<LyricToneData> thisLine = this.tonesByLine.get(groupIndex);
                if (thisLine != null) {
                    for (int toneIndex = 0; toneIndex < thisLine.size(); toneIndex++) {
                        LyricToneData thisTone = thisLine.get(toneIndex);
                        long thisToneTimestampStart = thisTone.getStartTime();
                        long thisToneTimestampEnd = thisTone.getEndTime();
                        if (timestampStart == thisToneTimestampStart && timestampStop == thisToneTimestampEnd) {
                            this.groupCursor = groupIndex;
                            if (toneIndex < 3 && thisTone.getPitch() < 127) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    protected boolean isAboveThreshold(int volume) {
        // Both bounds are exclusive: the volume must exceed minThreshold and stay below 127.
        return volume < 127 && volume > this.minThreshold;
    }

    /**
     * Registers for note callbacks; pair this with finish, which unregisters.
     */
    public void loadLyric(String songNo, List<LyricToneData> toneDatas) {
        this.register();
    }

    public void finish() {
        this.unregister();
    }
}
