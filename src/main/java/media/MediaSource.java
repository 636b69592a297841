package media;

import com.pelmezo.android.stb.util.model.DownloadBean;
import com.pelmezo.ktv.CacheDownloadListener;
import com.pelmezo.ktv.thunderstream.MediaUrl;

import java.io.InputStream;

/**
 * 播放源描述: 类型(0 普通, 2 输入流, 4 直接交给播放器的URL, 6 LS文件, 7 下载key)与其URL。
 */
public class MediaSource {
    public int type;
    private MediaUrl mediaUrl;
    private MediaUrl videoUrl;
    private String downloadKey;
    private DownloadBean downloadBean;

    public MediaSource(String url, int type) {
        this.type = type;
        if (url != null) {
            mediaUrl = new MediaUrl(url);
        }
    }

    public MediaSource(String url, int type, InputStream input) {
        this.type = type;
        mediaUrl = new MediaUrl(url, input);
    }

    MediaSource(String downloadKey, DownloadBean downloadBean) {
        this.type = 7;
        this.downloadKey = downloadKey;
        this.downloadBean = downloadBean;
    }

    void setVideoUrl(String url) {
        videoUrl = new MediaUrl(url);
    }

    /** 还没有可播放的URL(下载key尚未换成URL) */
    public boolean needCheckUrls() {
        return mediaUrl == null;
    }

    public MediaUrl getMediaUrl() {
        return mediaUrl;
    }

    public MediaUrl getAudioSource() {
        return mediaUrl;
    }

    public MediaUrl getVideoSource() {
        return videoUrl;
    }

    /** 重新创建IO源(上一个已被释放时) */
    public void createInput() {
        mediaUrl = new MediaUrl(mediaUrl.getUrl());
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public DownloadBean getDownloadBean() {
        return downloadBean;
    }

    /** 边下边播: 数据经缓存文件读取 */
    public void setDownloadSource(String url, DownloadBean bean, CacheDownloadListener listener) {
        mediaUrl = new MediaUrl(url, true, bean, listener);
    }

    /** 只播放这些PID的TS流 */
    public void setIndexes(int[] indexes) {
        mediaUrl = new MediaUrl(mediaUrl.getUrl(), indexes);
    }

    public void setSourceUri(String url) {
        mediaUrl = new MediaUrl(url);
    }
}
