package media;

import android.net.Uri;

import com.pelmezo.android.stb.util.model.DownloadBean;

import java.util.List;

/**
 * 由URL、URL列表、组播端口或下载信息创建播放源。
 */
public class DataSourceBuilder {

    public static int parseType(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        String path = uri.getPath() == null ? url : uri.getPath();
        if (scheme.startsWith("rtsp") || scheme.startsWith("rtmp") || scheme.equals("rtp")) {
            return 4;
        }
        if (path.toLowerCase().endsWith(".ls")) {
            return 6;
        }
        return 0;
    }

    public MediaSource buildFromUrl(String url) {
        return new MediaSource(url, parseType(url));
    }

    /** 第一个为歌曲文件, 第二个(若有)为背景视频 */
    public MediaSource buildFromUrls(List<String> urls) {
        MediaSource source = buildFromUrl(urls.get(0));
        if (urls.size() > 1) {
            source.setVideoUrl(urls.get(1));
        }
        return source;
    }

    public MediaSource buildFromUrlsAndHashes(List<String> urls, List<String> hashes) {
        return buildFromUrls(urls);
    }

    public MediaSource buildFromUrlsAndHashes(String url, String backupUrl) {
        return buildFromUrl(url);
    }

    /** UDP组播 udp://@ip:port */
    public MediaSource buildFromInfo(int port, String ip) {
        return new MediaSource("udp://@" + ip + ":" + port, 0);
    }

    public MediaSource buildFromDownloadBean(String downloadKey, DownloadBean downloadBean) {
        return new MediaSource(downloadKey, downloadBean);
    }
}
