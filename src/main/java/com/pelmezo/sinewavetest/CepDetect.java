/*
 * Singleton that loads the test_fft library when the class loads. Its single native method takes
 * float samples, a length, a sample rate, and int arrays for pitch and volume.
 */
package com.pelmezo.sinewavetest;

public class CepDetect {
    static {
        System.loadLibrary("test_fft");
    }

    private static final CepDetect instance = new CepDetect();

    private CepDetect() {
    }

    public static CepDetect getInstance() {
        return instance;
    }

    public final native void getInd(float[] data, int length, int[] pitch, int[] volume, int sampleRate);
}
