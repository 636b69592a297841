/*
 * Holds one lyric line: its text, start and end times, a pitch, and a color-change position that
 * starts at Float.MIN_VALUE.
 */
package com.pelmezo.ktvplayer.common;

public class LyricLine {
    long startTime;
    long endTime;
    float pitch;
    float colorChangePosition = Float.MIN_VALUE;

    String text;

    public LyricLine(long start, long end, float pitch, String text) {
        this.startTime = start;
        this.endTime = end;
        this.pitch = pitch;
        this.text = text;
    }

}
