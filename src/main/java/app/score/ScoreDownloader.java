/*
 * Fetches a score text file over HTTPS, on a new thread for each request, and stores it in the
 * cache that ScoreCacheManager manages. The body is streamed to a .tmp file, its length is checked
 * against the Content-Length header, and only then is it renamed to its final name. Results reach
 * DownloadCallback on the download thread: onDownloaded carries a local path, and onDownloadFailed
 * carries the id, two numeric codes and a message.
 */
package app.score;

import android.os.Build;
import android.util.Log;

import callback.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

class ScoreDownloader {
    private static final String logTag;
    /**
     * Each downloader owns its own cache manager, and with it its own worker thread.
     */
    private ScoreCacheManager cacheManager = new ScoreCacheManager();

    static {
        logTag = "h";
    }

    private String buildUrl(String fileName) {
        // The id becomes new_<id>.txt, the same name used for the cached copy; the %2f stays
        // encoded in the path.
        return "https://scores.example/yzwj/%2f20210326/" + this.buildFileName(fileName);
    }

    private String buildFileName(String name) {
        return "new_" + name + ".txt";
    }

    private void downloadFile(String id, DownloadCallback callback) {
        // Queues a trim before downloading; the trim runs on the cache thread and may overlap with
        // this download.
        this.cacheManager.scheduleCleanup();
        String fileUrl = this.buildUrl(id);

        try {
            URL needDownUrl = new URL(fileUrl);
            // A fresh context is built for each download, and its socket factory is installed on
            // the connection below.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // null trust managers select the platform's default certificate checks
            sslContext.init(null, null, new SecureRandom());
            SSLSocketFactory ssf = sslContext.getSocketFactory();
            // The cast holds because the URL built here always uses https.
            HttpsURLConnection httpsConnection = (HttpsURLConnection) needDownUrl.openConnection();
            httpsConnection.setSSLSocketFactory(ssf);
            httpsConnection.setReadTimeout(10000);
            httpsConnection.setConnectTimeout(6000);
            int responseCode = httpsConnection.getResponseCode();
            // Both 200 and 206 are treated as a complete body.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                // getContentLength returns an int, or -1 when the length is unknown; from API 24
                // the long version is used so that lengths above 2 GiB still fit.
                long totalSize = httpsConnection.getContentLength();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    totalSize = httpsConnection.getContentLengthLong();
                }

                InputStream input = httpsConnection.getInputStream();

                String finalFileName;
                try {
                    finalFileName = this.cacheManager.getCachePath(this.buildFileName(id));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onDownloadFailed(id, 3, 2, e.getMessage());
                    }

                    return;
                }

                // Writing under a .tmp name first means a partly written download never appears
                // under the final name.
                String tmpFileName = finalFileName + ".tmp";
                File file = new File(tmpFileName);
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[16384];

                int len;
                while ((len = input.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                }

                fos.close();
                long tmpLength = file.length();
                String error;
                // A mismatch against a known length reports codes 3 and 1 and leaves the tmp file
                // in place; an unknown length of -1 skips this check.
                if (totalSize != -1L && tmpLength != totalSize) {
                    error = "Error! Download file length:" + tmpLength + " is not equal to http head content length:" + totalSize;
                    Log.e(logTag, error);
                    if (callback != null) {
                        callback.onDownloadFailed(id, 3, 1, error);
                    }

                    return;
                }

                boolean success = file.renameTo(new File(finalFileName));
                if (callback != null) {
                    if (success) {
                        callback.onDownloaded(id, finalFileName);
                    } else {
                        error = "Error! rename tmp file:" + tmpFileName + " to file:" + finalFileName + " failed!";
                        Log.w(logTag, error);
                        callback.onDownloaded(id, tmpFileName);
                    }
                }
            } else {
                String msg = httpsConnection.getResponseMessage();
                if (callback != null) {
                    // A non-success status reports code 2 with the HTTP status, plus the server's
                    // message followed by the URL.
                    callback.onDownloadFailed(id, 2, responseCode, msg + "\nurl:" + fileUrl);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onDownloadFailed(id, 1, 0, e.getMessage());
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onDownloadFailed(id, 1, 0, e.getMessage());
            }
        } catch (KeyManagementException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onDownloadFailed(id, 1, 0, e.getMessage());
            }
        }

    }

    public void download(String id, DownloadCallback callback) {
        (new Thread(() -> {
            this.downloadFile(id, callback);
        })).start();
    }

    public void setCacheDir(String cacheDir) {
        this.cacheManager.setCacheDir(cacheDir);
    }

    /**
     * The int size widens to long, and setting the new limit triggers a trim.
     */
    public void setMaxCacheSize(int size) {
        this.cacheManager.setMaxCacheSize(size);
    }

}
