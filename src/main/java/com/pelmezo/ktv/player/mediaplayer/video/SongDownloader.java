/*
 * Runs song downloads through one shared instance. download() checks the input and branches on
 * whether the player is authorized. When authorized, it reuses or creates a DownloadController
 * keyed by the DownloadParams parsed from backInfo. It then hands this instance and a listener to
 * the auth component's downloadSong. onDownloadData takes a raw download-info response and checks
 * its local and service codes. It then either passes the info to an IDownloadInfoListener or
 * starts the file transfer through downloadEngine, whose terminal events also post a download log
 * record unless loadConfig has set forbidHttp.
 */
package com.pelmezo.ktv.player.mediaplayer.video;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelmezo.android.stb.util.download.DownloadController;
import com.pelmezo.android.stb.util.download.IDownloadController;
import com.pelmezo.android.stb.util.helper.NetworkUtil;
import com.pelmezo.android.stb.util.http.HttpManager;
import com.pelmezo.android.stb.util.http.URLConstant;
import com.pelmezo.android.stb.util.interfaces.DownloadListener;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.android.stb.util.model.DownloadBean;
import com.pelmezo.android.stb.util.model.DownloadParams;
import com.pelmezo.android.stb.util.string.StringUtil;
import com.pelmezo.ktv.common.biz.bean.ThunderResponse;
import com.pelmezo.ktv.ErrorReporter;
import com.pelmezo.ktv.player.download.IDownloadInfoListener;
import com.pelmezo.ktv.player.utils.JackSonUtils;
import com.pelmezo.ktv.thunderijkplayer.mediaplayer.download.DownloadInfo;
import com.pelmezo.player.download.FileDownloader;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Request;
import okhttp3.Response;

public class SongDownloader {
    /**
     * One engine serves every download of the singleton; startDownload passes each bean to it
     * together with a wrapping listener.
     */
    private FileDownloader downloadEngine = new FileDownloader();
    /**
     * Shared by all calls and created once in the static block; it maps backInfo to DownloadParams
     * and the bean and response JSON to DownloadBean and DownloadInfo.
     */
    private static ObjectMapper mapper;

    /**
     * False until loadConfig reads the manifest; when true, uploadDownloadInfo returns before
     * building or posting any log record.
     */
    private boolean forbidHttp = false;

    /**
     * download() implements this callback: in authorized mode a false flag or a code other than
     * 200 is turned into onFail plus an error report.
     */
    interface DownloadInfoCallback {
        void onDownloadInfo(boolean success, DownloadInfo downloadInfo);
    }

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization makes that creation happen once across threads.
     */
    private static class SingletonHolder {
        private static SongDownloader instance = new SongDownloader();
    }

    private SongDownloader() {
    }

    public static SongDownloader getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Reads the boolean meta-data key FORBID_HTTP into forbidHttp; a null context or a failed
     * package lookup logs and leaves the flag as it was.
     */
    public void loadConfig(Context context) {
        if (context == null) {
            Logger.debug("SongDownloader", "config context is null");
            return;
        }
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            // GET_META_DATA is required, otherwise appInfo.metaData is not filled in.
            appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (appInfo == null) {
            Logger.debug("SongDownloader", "config appInfo is null");
            return;
        }

        try {
            // An absent key yields the default false; if the application has no meta-data bundle,
            // the exception is caught and the previous value stays.
            forbidHttp = appInfo.metaData.getBoolean("FORBID_HTTP", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.debug("SongDownloader", "forbid HTTP " + forbidHttp);
    }

    /**
     * 下载
     *
     * @param backInfo             歌曲信息，Json类型，解析为 DownloadParams
     * @param downloadBean         下载歌曲的信息
     * @param songDownloadListener 下载歌曲下载状态回调接口
     * @return 下载控制器，可能为 null
     * @throws Exception 参数不正确时抛出
     */
    public IDownloadController download(String backInfo, DownloadBean downloadBean, final DownloadListener songDownloadListener) throws Exception {

        // This check comes before the authorization branch, so both modes reject a null bean.
        if (null == downloadBean) {
            throw new Exception("bean is null!Please input correct bean");
        }
        DownloadController controller = null;
        DownloadParams params = null;
        // Authorized mode needs a plain DownloadListener and builds a controller here; otherwise
        // the listener must be an IDownloadInfoListener, no controller is made and null is
        // returned.
        if (PlayerAuthUtils.isAuthorized()) {
            // 判断传入的参数是否正确
            if (songDownloadListener instanceof IDownloadInfoListener) {
                throw new Exception("Please pass in the correct callback parameters !!!");
            }
            if (TextUtils.isEmpty(downloadBean.songName)) {
                throw new Exception(" Please input real song name !!!");
            }
            if (TextUtils.isEmpty(downloadBean.downloadDir)) {
                throw new Exception("downloadDir is empty, Please set!");
            }
            try {
                // The parsed params are the key used below both to find an existing controller and
                // to compare against the song now playing.
                params = mapper.readValue(backInfo, DownloadParams.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Locking on the singleton makes the lookup and the creation one step, so two calls
            // with equal params cannot both create controllers; createController takes the same
            // reentrant monitor.
            synchronized (this) {
                controller = DownloadController.getDownloadController(params);
                // A controller that is still downloading the same params is reused with the new
                // listener, and returning here skips the auth request.
                if (controller != null && controller.isDownloading()) {
                    controller.setListener(songDownloadListener);
                    Logger.info("SongDownloader", params + " is already downloading, reuse controller");
                    return controller;
                }
                // Downloading the song that is playing is refused: onFail gets the
                // invalid-operation value as both type and code, and the controller found by the
                // lookup, which is not downloading or is null, is returned.
                if (params.equals(DownloadController.getPlayingParams())) {
                    songDownloadListener.onFail(downloadBean.songNo,
                            ThunderResponse.ThunderResponseCode.RESPONSE_TYPE_INVALID_OPERATION,
                            ThunderResponse.ThunderResponseCode.RESPONSE_TYPE_INVALID_OPERATION,
                            "Error! Invalid Operation: Download the same song which is playing now, songId:" + downloadBean.songNo);
                    return controller;
                }
                // Each new controller gets a fresh id from idCounter, stored in the bean.
                controller = createController(downloadBean, params, songDownloadListener);
            }

        } else {
            if (!(songDownloadListener instanceof IDownloadInfoListener)) {
                throw new Exception("Please pass in the correct callback parameters !!!");
            }
            if (TextUtils.isEmpty(downloadBean.songName)) {
                throw new Exception(" Please input real song name !!!");
            }
        }

        final DownloadController finalController = controller;
        // With a controller, results go through the controller's own listener instead of the
        // caller's; with none, the caller's listener is used.
        final DownloadListener listener = finalController == null ? songDownloadListener : finalController.getDownloadListener();
        ThunderAuth.getInstance().downloadSong(this, listener, backInfo, downloadBean, true, new DownloadInfoCallback() {
            @Override
            public void onDownloadInfo(boolean success, DownloadInfo downloadInfo) {
                if (!PlayerAuthUtils.isAuthorized()) {
                    if (songDownloadListener instanceof IDownloadInfoListener) {
                        ((IDownloadInfoListener) songDownloadListener).getDownloadInfo(downloadInfo);
                    }
                } else if (!success || downloadInfo.code != 200) {
                    songDownloadListener.onFail(downloadBean.songNo,
                            ThunderResponse.ThunderResponseCode.RESPONSE_TYPE_LOCAL,
                            downloadInfo.code,
                            downloadInfo.msg);
                    ErrorReporter.getInstance().reportPlay(downloadBean.songNo,
                            ""+ThunderResponse.ThunderResponseCode.RESPONSE_TYPE_LOCAL,
                            ""+downloadInfo.code,
                            downloadInfo.msg,
                            "success:" + success + ", info.code:" + downloadInfo.code + " ?= 200");

                }
            }
        });
        // Null in unauthorized mode; in authorized mode, the controller created above.
        return controller;
    }

    static {
        Environment.getExternalStorageDirectory().getAbsolutePath();
        // Built once at class load, before any instance method can use it.
        mapper = new ObjectMapper();
    }

    /**
     * Decodes the response, rejects it on a bad bean, a local error, a service code other than 200
     * or an empty URL, and otherwise either delivers the info or starts the download; every
     * rejection calls onFail and reportPlay once.
     */
    void onDownloadData(byte[] data, String beanJson, ThunderResponse responseCode, Object listener, String backInfo) {
        String songNo = "";
        DownloadListener songDownloadListener = (DownloadListener) listener;
        // The bytes are decoded with the platform charset and trimmed, so a body of only
        // whitespace counts as empty below.
        String responseBody = new String(data).trim();

        DownloadBean downloadBean = null;
        try {
            // If the bean cannot be parsed, the failure is reported with CODE_ERR_ARGS before
            // songNo has been read from the bean.
            downloadBean = mapper.readValue(beanJson, DownloadBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            songDownloadListener.onFail(songNo, ThunderResponse.ThunderResponseCode.RESPONSE_TYPE_LOCAL, ThunderResponse.ThunderResponseCode.CODE_ERR_ARGS, e.getMessage());
            ErrorReporter.getInstance().reportPlay(songNo,
                    ""+ThunderResponse.ThunderResponseCode.RESPONSE_TYPE_LOCAL,
                    "-30001",
                    e.toString(),
                    "parse Download Bean error, beanJson:" + beanJson);

            return;
        }

        songNo = downloadBean.songNo;
        // Either an empty body or a local code other than LOCAL_OK fails, and the response's own
        // type, code and message are forwarded unchanged.
        if (TextUtils.isEmpty(responseBody) || !ThunderResponse.ThunderResponseCode.compareThunderResponse(responseCode, ThunderResponse.ThunderResponseCode.LOCAL_OK)) {
            Logger.error("get download info error" + responseCode.toString());

            songDownloadListener.onFail(songNo, responseCode.getResponseType(), responseCode.getResponseCode(), responseCode.getResponseMsg());
            ErrorReporter.getInstance().reportPlay(songNo,
                    ""+responseCode.getResponseType(),
                    ""+responseCode.getResponseCode(),
                    responseCode.getResponseMsg(),
                    "local error! data:" + responseBody + ", response:" + responseCode);
            return;
        }

        DownloadInfo downloadInfo = null;
        try {
            downloadInfo = mapper.readValue(responseBody, DownloadInfo.class);
            if (Logger.getLogLevel() == 999) {
                Logger.debug("SongDownloader", "get DownloadInfo  : " + downloadInfo);
            }

//            Check 服务端返回结果code值
            if (downloadInfo.getCode() != 200) {
                Logger.debug("SongDownloader", "downloadInfo error, code:" + downloadInfo.getCode() + ", msg:" + downloadInfo.getMsg());
                songDownloadListener.onFail(songNo, ThunderResponse.ThunderResponseCode.RESPONSE_TYPE_SERVICE,
                        downloadInfo.getCode(), downloadInfo.getMsg());
                ErrorReporter.getInstance().reportPlay(songNo,
                        ""+ThunderResponse.ThunderResponseCode.RESPONSE_TYPE_SERVICE,
                        ""+downloadInfo.getCode(),
                        downloadInfo.getMsg(),
                        "downloadInfo.getCode != 200, downloadInfo:" + downloadInfo);
                        return;
            } else {
                // A success code is reset to 0, so an IDownloadInfoListener receives code 0
                // instead of 200.
                downloadInfo.setCode(0);
            }
            Logger.debug("SongDownloader", "id:" + downloadBean.id);
//            Check 下载链接是否有效
            if (TextUtils.isEmpty(downloadInfo.url)) {
                songDownloadListener.onFail(songNo,
                        ThunderResponse.ThunderResponseCode.RESPONSE_TYPE_SERVICE,
                        ThunderResponse.ThunderResponseCode.CODE_ERR_SERVICE_SONG_REMOVED,
                        downloadInfo.getMsg());
                ErrorReporter.getInstance().reportPlay(songNo,
                        ""+ThunderResponse.ThunderResponseCode.RESPONSE_TYPE_SERVICE,
                        "-10001",
                        downloadInfo.getMsg(),
                        "download url is empty, downloadInfo:" + downloadInfo);
                return;
            } else {
                // In unauthorized mode the info is delivered only to an IDownloadInfoListener, and
                // no file transfer starts.
                if (!PlayerAuthUtils.isAuthorized()) {
                    if (songDownloadListener instanceof IDownloadInfoListener) {
                        ((IDownloadInfoListener) songDownloadListener).getDownloadInfo(downloadInfo);
                    }
                    return;
                }
                // Checked by bean id just before starting, so a controller marked to stop ends the
                // flow without a callback.
                if (DownloadController.needStop(downloadBean.id)) {
                    return;
                }
            }

            // 下载
            startDownload(downloadInfo, backInfo, downloadBean, songDownloadListener);

        } catch (Exception e1) {
            // Any exception from parsing, checking or starting the download ends up here and is
            // reported as a local CODE_ERR_CATCH_EXCEPTION failure.
            e1.printStackTrace();
            songDownloadListener.onFail(songNo, ThunderResponse.ThunderResponseCode.RESPONSE_TYPE_LOCAL, ThunderResponse.ThunderResponseCode.CODE_ERR_CATCH_EXCEPTION, e1.getMessage());
            ErrorReporter.getInstance().reportPlay(songNo,
                    ""+ThunderResponse.ThunderResponseCode.RESPONSE_TYPE_LOCAL,
                    "-30002",
                    e1.toString(),
                    "deal downloadInfo catch Exception:" + e1.toString());
        }
    }

    /**
     * Overwrites any id already in the bean; because incrementAndGet starts from 0, the first id
     * is 1, then 2, and so on.
     */
    private synchronized DownloadController createController(DownloadBean downloadBean, DownloadParams targetParams, DownloadListener listener) {
        downloadBean.id = idCounter.incrementAndGet();
        return new DownloadController(downloadBean, targetParams, listener);
    }

    private void startDownload(final DownloadInfo info, final String songInfo, final DownloadBean bean, final DownloadListener listener) {
        // The server URL is passed through changeToURLPort before it reaches the engine.
        String url = URLConstant.changeToURLPort(info.url);
        final String songName = bean.songName;
        // All four events are forwarded; on the two terminal ones, the log record is sent before
        // the caller's listener is notified.
        downloadEngine.startDownload(url, bean, new DownloadListener() {
            @Override
            public void onProgress(String taskId, int progress) {
                listener.onProgress(taskId, progress);
            }

            @Override
            public void onDownloaded(String taskId, String url, String filePath, int size) {
                uploadDownloadInfo(info, songInfo, songName);
                listener.onDownloaded(taskId, url, filePath, size);
            }

            @Override
            public void onFail(String taskId, int result, int errorCode, String msg) {
                uploadDownloadInfo(info, songInfo, songName);
                listener.onFail(taskId, result, errorCode, msg);
            }

            @Override
            public void onStart(String taskId, String url, String filePath, long fileSize) {
                listener.onStart(taskId, url, filePath, fileSize);
            }
        });
    }

    /**
     * Builds a download log from the info URL, the song name, musicno and resolution read from
     * songInfo, device addresses and the current time, then posts it as JSON.
     */
    private void uploadDownloadInfo(DownloadInfo downloadInfo, String songInfo, String songName) {
        if (forbidHttp) {
            return;
        }
        Logger.debug("SongDownloader", "uploadDownloadInfo doPost songInfo = " + songInfo);
        // These defaults stay when songInfo is empty, fails to parse, is not an object, lacks a
        // key or holds an empty value.
        String musicno = "0000000";
        String resolution = "480";
        if (StringUtil.isNotNull(songInfo)) {
            try {
                JsonNode jsonNode = JackSonUtils.parseObject(songInfo);
                if (jsonNode.isObject()) {
                    if (jsonNode.has("musicno")) {
                        String temp = jsonNode.get("musicno").asText();
                        if (StringUtil.isNotNull(temp)) {
                            musicno = temp;
                        }
                    }
                    if (jsonNode.has("resolution")) {
                        String temp = jsonNode.get("resolution").asText();
                        if (StringUtil.isNotNull(temp)) {
                            resolution = temp;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        String clientId = ThunderAuth.getInstance().getAppId();

        int isP2P = 0;

        // Only the date is formatted, so start_time, day, task_btime and downfileaddtime carry the
        // same date string, while hour and time come from separate Calendar reads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Insertion order is kept, so the JSON fields appear in the order they are put.
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("appid", FactoryMediaPlayer.getInstance().getUploadId());
        map.put("song_no", musicno);
        map.put("song_name", "" + songName);
        map.put("song_url", "" + downloadInfo.getUrl());
        map.put("song_size", 1000000);
        map.put("song_type", 0);
        map.put("down_trigger", 2);
        map.put("down_type", 0);
        map.put("song_resolution", resolution);
        map.put("client_id", "" + clientId);
        map.put("start_time", sdf.format(Calendar.getInstance().getTime()));
        map.put("end_time", 0);
        map.put("day", sdf.format(Calendar.getInstance().getTime()));
        map.put("hour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        map.put("time", Calendar.getInstance().get(Calendar.MINUTE));
        map.put("uniqueno", "JMK");
        map.put("extension", "ts");   //下载文件类型
        map.put("isp2p", isP2P);   //P2P是否下载
        map.put("task_btime", sdf.format(Calendar.getInstance().getTime()));
        map.put("queuenum", 0);
        map.put("roomip", "" + NetworkUtil.getHardwareAddress());
        map.put("downfileaddtime", sdf.format(Calendar.getInstance().getTime()));
        map.put("outip", "" + NetworkUtil.getEth0Address());
        map.put("version", "6.100.5.11191918");   //播放器的版本号
        map.put("local_song", 0);  // 本地是否唱过
        map.put("local_web_song", 0);  //  web 本地是否唱过
        map.put("local_web_box", 0);
        map.put("box_mac", "" + NetworkUtil.getHardwareAddress());
        // Serialized once and posted to LOG_DOWNLOAD_URL; an onFailure call does nothing, and a
        // response only has its body logged.
        String dopostdeliverdata = JackSonUtils.writeValueAsString(map);
        try {

            HttpManager.doPost(URLConstant.LOG_DOWNLOAD_URL, dopostdeliverdata, new HttpManager.IResponseCallListener() {
                @Override
                public void onFailure(Request request, IOException e) {

                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // string() consumes the body, so it is read only this once.
                    Logger.info("SongDownloader", "report download result = " + (response.body() == null ? " null " : response.body().string()));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A per-process counter shared by all controllers; createController is the only code here that
     * advances it.
     */
    private static AtomicLong idCounter = new AtomicLong(0);
}
