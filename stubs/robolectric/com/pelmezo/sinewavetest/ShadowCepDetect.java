/*
 * Stands in for CepDetect.getInd, the maker's native pitch detector (libtest_fft, which we cannot have):
 * a normalised autocorrelation of the frame it is given. pitch[0] gets the pitch as a MIDI note number,
 * volume[0] the clarity (the correlation at that period, 0..100); silence gives 0 and 0.
 */
package com.pelmezo.sinewavetest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CepDetect.class)
public class ShadowCepDetect {

    @Implementation
    protected void getInd(float[] data, int length, int[] pitch, int[] volume, int sampleRate) {
        int n = Math.min(length, data.length);
        int minLag = sampleRate / 1000;   // 1000 Hz
        int maxLag = n * 3 / 4;      // at least a quarter of the frame overlaps
        double[] r = new double[maxLag + 2];
        double best = 0;
        for (int lag = minLag; lag <= maxLag; lag++) {
            double xy = 0, xx = 0, yy = 0;
            for (int i = 0; i + lag < n; i++) {
                xy += data[i] * data[i + lag];
                xx += data[i] * data[i];
                yy += data[i + lag] * data[i + lag];
            }
            r[lag] = xx > 0 && yy > 0 ? xy / Math.sqrt(xx * yy) : 0;
            best = Math.max(best, r[lag]);
        }
        pitch[0] = 0;
        volume[0] = 0;
        // the shortest period whose peak comes near the best one (its multiples correlate as well)
        for (int lag = minLag + 1; best > 0 && lag < maxLag; lag++) {
            if (r[lag] >= 0.9 * best && r[lag] >= r[lag - 1] && r[lag] >= r[lag + 1]) {
                pitch[0] = (int) Math.round(69 + 12 * Math.log((double) sampleRate / lag / 440) / Math.log(2));
                volume[0] = (int) Math.round(r[lag] * 100);
                return;
            }
        }
    }
}
