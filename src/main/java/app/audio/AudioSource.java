package app.audio;

import android.media.AudioRecord;

/** The microphone under AudioRecorder. */
public class AudioSource {
    private final AudioRecord record;

    public AudioSource(AudioRecord record) {
        this.record = record;
    }

    public void start() {
        record.startRecording();
    }

    public int read(byte[] buffer, int offset, int length) {
        return record.read(buffer, offset, length);
    }

    public void stop() {
        record.stop();
    }
}
