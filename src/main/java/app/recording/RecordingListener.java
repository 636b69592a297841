package app.recording;

public interface RecordingListener {
    void onAudioData(byte[] data);
}
