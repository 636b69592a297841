package app.audiofactory;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import app.audio.AudioSource;

/** Creates the microphone source: 48 kHz mono 16-bit, the format ToneDispatcher asks for. */
public class AudioSourceFactory {
    private static AudioSourceFactory instance;

    public static synchronized AudioSourceFactory getInstance() {
        if (instance == null) {
            instance = new AudioSourceFactory();
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public AudioSource createSource() {
        int sampleRate = 48000;
        int channel = AudioFormat.CHANNEL_IN_MONO;
        int format = AudioFormat.ENCODING_PCM_16BIT;
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channel, format);
        return new AudioSource(new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channel, format, bufferSize));
    }
}
