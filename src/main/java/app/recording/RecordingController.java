package app.recording;

/** A recording that hands its PCM data to its listeners (AudioRecorder). */
public interface RecordingController {
    void setFormat(RecordingListener listener, int sampleRate, int channelNum, int format);
    void addListener(RecordingListener listener);
    void removeListener(RecordingListener listener);
}
