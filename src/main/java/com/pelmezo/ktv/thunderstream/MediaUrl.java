/*
 * Picks a MediaSource for a URL by its scheme prefix and records the matching UrlType. HTTP URLs
 * get an HTTP source, either with a file cache or with pid filtering. UDP URLs get a UDP source,
 * and anything else gets a file source; every one of them is wrapped in BufferedMediaSource. When
 * the object is built from an InputStream, or the URL is null, the default anonymous source stays
 * in place.
 */
package com.pelmezo.ktv.thunderstream;

import com.pelmezo.android.stb.util.model.DownloadBean;
import com.pelmezo.ktv.BufferedMediaSource;
import com.pelmezo.ktv.CacheDownloadListener;
import com.pelmezo.ktv.FileMediaSource;
import com.pelmezo.ktv.HttpFileCache;
import com.pelmezo.ktv.HttpMediaSource;
import com.pelmezo.ktv.MediaSource;
import com.pelmezo.ktv.UdpMediaIO;

import java.io.IOException;
import java.io.InputStream;

/**
 * [url]可统一处理"http , file ,udp" 资源IO、添加缓存。打开方式与资源类型有关。
 */
public class MediaUrl {

  // 输入流对象
  private InputStream inputStream = null;
  public enum UrlType {
    UrlTypeFILE,
    UrlTypeHTTP,
    UrlTypeInputStream,
    UrlTypeUDP,
    UrlTypeNULL,
  }

  private UrlType urlType = UrlType.UrlTypeNULL;
  private String url;
  /**
   * Default source that the URL constructors replace. The InputStream constructor keeps it, so
   * reads go to that stream, while seek and size always report 0.
   */
  private MediaSource source = new MediaSource() {
    @Override
    public int open(String url) {
      return 0;
    }

    @Override
    public long seek(long pos) throws IOException {
      return 0;
    }

    @Override
    public int read(byte[] buffer, int offset, int size) throws IOException {
      // With no stream, because of a null URL or a null stream argument, a read yields 0 bytes
      // rather than -1.
      if (inputStream == null){
        return 0;
      }
      return inputStream.read(buffer,offset,size);
    }

    @Override
    public void close() {

    }

    @Override
    public String getContentType() {
      return null;
    }

    @Override
    public long getSize() {
      return 0;
    }

    @Override
    public int getErrorType() {
      return 0;
    }

  };

  public MediaUrl(String url) {
    this(url, false, null, null);
  }

  public MediaSource getSource() {
    return source;
  }

  public UrlType getUrlType() {
    return urlType;
  }

  public String getUrl() {
    return url;
  }

  /**
   * After this, getSource returns null.
   */
  public void release() {
    source = null;
  }

  @Override
  public String toString() {
    return " type: " + urlType + "; url: " + url;
  }

  /**
   * Only HTTP URLs use enableCache, downloadBean and listener; with caching on, HTTP data comes
   * through HttpFileCache.
   */
  public MediaUrl(String url, boolean enableCache, DownloadBean downloadBean,
      CacheDownloadListener listener) {
    if (url == null) {
      return;
    }
    this.url = url;
    if (url.startsWith("HTTP") || url.startsWith("http")) {
      urlType = UrlType.UrlTypeHTTP;
      if (!enableCache) {
        source = new BufferedMediaSource(new HttpMediaSource());
      } else {
        source = new BufferedMediaSource(new HttpFileCache(downloadBean, listener));
      }
    } else if (url.startsWith("udp") || url.startsWith("UDP")) {
      urlType = UrlType.UrlTypeUDP;
      source = new BufferedMediaSource(new UdpMediaIO());
    } else {
      urlType = UrlType.UrlTypeFILE;
      source = new BufferedMediaSource(new FileMediaSource());
    }
  }

  /**
   * The pids array reaches only the HTTP buffer; UDP and file sources ignore it, and there is no
   * cache option here.
   */
  public MediaUrl(String url, int[] pids) {
    if (url == null) {
      return;
    }
    this.url = url;
    if (url.startsWith("HTTP") || url.startsWith("http")) {
      urlType = UrlType.UrlTypeHTTP;
      source = new BufferedMediaSource(new HttpMediaSource(), pids);
    } else if (url.startsWith("udp") || url.startsWith("UDP")){
      urlType = UrlType.UrlTypeUDP;
      source = new BufferedMediaSource(new UdpMediaIO());
    } else {
      urlType = UrlType.UrlTypeFILE;
      source = new BufferedMediaSource(new FileMediaSource());
    }
  }
  /**
   * A null url or stream stores nothing and leaves the type UrlTypeNULL.
   */
  public  MediaUrl(String url, InputStream inputstream) {
    if (url == null || inputstream ==null) {
      return;
    }
    this.url = url;
    inputStream = inputstream;
    urlType = UrlType.UrlTypeInputStream;
  }
}
