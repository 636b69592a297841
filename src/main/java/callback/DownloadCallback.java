package callback;

/** The end of a score file download (ScoreManager.startRecording). */
public interface DownloadCallback {
    void onDownloaded(String id, String path);
    void onDownloadFailed(String id, int type, int code, String msg);
}
