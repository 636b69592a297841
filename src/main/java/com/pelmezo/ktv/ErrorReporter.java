/*
 * Takes report events from callers and uploads them in batches from one background thread. A
 * lazily created singleton holds device details that init fills in. reportPlay, reportError and
 * reportEnter each build an event, stamp it with those details and post it to a handler on the
 * "ReportManager" HandlerThread. The handler adds each event to one body and, if no flush is
 * pending, schedules one three seconds later. The flush posts the body's event maps with shared
 * parameters on the Rx io scheduler, then empties the body.
 */
package com.pelmezo.ktv;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pelmezo.android.stb.util.http.HttpDownloadHelper;
import com.pelmezo.android.stb.util.http.URLConstant;
import com.pelmezo.android.stb.util.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

/**
 * 日志数据上报管理类
 **/
public class ErrorReporter {
    /**
     * One HTTP helper, shared by all callers, built from URLConstant.BASE_URL_TEST and LogApi; its
     * service provides postEvents for the flush.
     */
    private static final HttpDownloadHelper<LogApi> downloadHelper = new HttpDownloadHelper<>(URLConstant.BASE_URL_TEST, LogApi.class);
    private final DeviceInfo deviceInfo = new DeviceInfo();
    private final ReportHandler handler;

    /**
     * Returns the TD_APP_ID manifest meta-data value, or null when the package lookup fails or the
     * meta-data or key is absent; the GET_META_DATA flag is what fills metaData.
     */
    private String getAppId(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo app = null;
        try {
            app = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (app != null &&
                app.metaData != null) {
            return app.metaData.getString("TD_APP_ID", null);
        }
        return null;
    }

    /**
     * Returns val unless it is null or empty; in that case a fixed default string is used, so no
     * build field is left blank.
     */
    private static String defaultIfEmpty(String val) {
        if (!TextUtils.isEmpty(val))
            return val;
        return "AcmeUnknown";
    }

    private void fillCommonFields(ReportEvent event) {
        event.setCommonInfo(
                deviceInfo.debug, deviceInfo.packageName,
                deviceInfo.buildInfo.device, deviceInfo.buildInfo.hardware
        );
    }

    /**
     * Builds the shared parameters for one flush. _debug is always "0" here; the debug value from
     * init reaches the server only through each event's common fields. _ts is read at flush time,
     * so events queued at t and t+2 s both carry about t+3 s.
     */
    private HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("_debug", "0");
        params.put("_src", deviceInfo.src);
        params.put("_type_src", "1");
        params.put("_m", deviceInfo.model);
        params.put("_vn", deviceInfo.vn);
        params.put("_mac", deviceInfo.mac);
        params.put("ktv_id", deviceInfo.ktvId);
        params.put("androidid", deviceInfo.androidId);
        params.put("_firm", deviceInfo.buildInfo.incremental);
        params.put("_os_ver", "" + Build.VERSION.SDK_INT);
        params.put("_ts", "" + System.currentTimeMillis());
        return params;
    }

    /**
     * Holder idiom: the instance, and with it the HandlerThread, is created on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static final ErrorReporter instance = new ErrorReporter();
    }

    public static ErrorReporter getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Must run before any report call, since fillCommonFields reads deviceInfo.buildInfo, which is
     * assigned here. Build details pass through defaultIfEmpty; the caller's values, model and
     * manufacturer are stored as given. type and debug become decimal strings, so debug 1 is
     * stored as "1".
     */
    public void init(Context context,
                     String src, String ktvId, String vn,
                     int type, int debug,
                     String mac, String androidId) {
        DeviceInfo.BuildInfo buildInfo = new DeviceInfo.BuildInfo();
        buildInfo.product = defaultIfEmpty(Build.PRODUCT);
        buildInfo.device = defaultIfEmpty(Build.DEVICE);
        buildInfo.board = defaultIfEmpty(Build.BOARD);
        buildInfo.hardware = defaultIfEmpty(Build.HARDWARE);
        buildInfo.fingerprint = defaultIfEmpty(Build.FINGERPRINT);
        buildInfo.incremental = defaultIfEmpty(Build.VERSION.INCREMENTAL);
        buildInfo.release = defaultIfEmpty(Build.VERSION.RELEASE);
        buildInfo.time = defaultIfEmpty("" + Build.TIME);
        buildInfo.user = defaultIfEmpty(Build.USER);
        buildInfo.host = defaultIfEmpty(Build.HOST);
        deviceInfo.packageName = context.getPackageName();
        deviceInfo.appId = getAppId(context);
        deviceInfo.model = Build.MODEL;
        deviceInfo.mac = mac;
        deviceInfo.src = src;
        deviceInfo.ktvId = ktvId;
        deviceInfo.vn = vn;
        deviceInfo.type = "" + type;
        deviceInfo.debug = "" + debug;
        deviceInfo.androidId = androidId;
        deviceInfo.manufacturer = Build.MANUFACTURER;
        deviceInfo.buildInfo = buildInfo;
    }

    /**
     * The arguments go to the event in order, fileName through uriType. MESSAGE_REPORT_DOWNLOAD
     * has the same value, 2, as MESSAGE_REPORT_PLAY, so the handler takes this in the
     * MESSAGE_REPORT_PLAY case.
     */
    public void reportPlay(String fileName, String fileSize, String uri, String uriLocal, String uriType) {
        DownloadInfoErrorEvent event = new DownloadInfoErrorEvent();
        fillCommonFields(event);
        event.withName(fileName)
                .withSize(fileSize)
                .withUrl(uri)
                .withPath(uriLocal)
                .withHash(uriType);
        Message msg = handler.obtainMessage(MESSAGE_REPORT_DOWNLOAD, event);
        handler.sendMessage(msg);
    }

    /**
     * Each argument fills the builder method at its position: msgType to withCode, level to
     * withMessage, code to withSongId, msg to withSource, rawEvent to withDetail, info to
     * withExtra.
     */
    public void reportError(
            String msgType, String level,
            String code, String msg,
            String rawEvent, String info) {
        PlayErrorEvent errorEvent = new PlayErrorEvent();
        fillCommonFields(errorEvent);
        errorEvent.withCode(msgType)
                .withMessage(level)
                .withSongId(code)
                .withSource(msg)
                .withDetail(rawEvent)
                .withExtra(info);
        Message message = handler.obtainMessage(MESSAGE_LOG_ERROR, errorEvent);
        handler.sendMessage(message);
    }

    public void reportEnter(
            String roomId, String openId,
            String songId, String cutId,
            String songSortId, String coverUrl) {
        EnterEvent enterEvent = new EnterEvent();
        fillCommonFields(enterEvent);
        enterEvent.withRoomId(roomId)
                .withUserId(openId)
                .withSongId(songId)
                .withSource(cutId)
                .withSinger(songSortId)
                .withExtra(coverUrl);
        Message message = handler.obtainMessage(MESSAGE_REPORT_ENTER, enterEvent);
        handler.sendMessage(message);
    }

    /**
     * The thread is started before its Looper is read, because getLooper waits until the running
     * thread has prepared one. This class never quits that thread.
     */
    private ErrorReporter() {
        HandlerThread handlerThread = new HandlerThread("ReportManager");
        handlerThread.start();
        handler = new ReportHandler(handlerThread.getLooper());
    }

    /**
     * Codes 1 to 4 mark events that join the batch and 0 starts a flush. Event codes only need to
     * differ from 0, because they all share one case.
     */
    private static final int MESSAGE_LOG_ERROR = 1;
    private static final int MESSAGE_REPORT_PLAY = 2;
    private static final int MESSAGE_REPORT_DOWNLOAD = 2;
    private static final int MESSAGE_REPORT_ENTER = 3;
    private static final int MESSAGE_REPORT_LOAD = 4;
    private static final int MESSAGE_REPORT_DATA = 0;

    /**
     * Runs only on the ReportManager thread, so body is used from that single thread.
     */
    private class ReportHandler extends Handler {
        // 暂存待上报的事件，延时批量上报
        private final ReportBody body = new ReportBody();

        public ReportHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_LOG_ERROR:
                case MESSAGE_REPORT_PLAY:
                case MESSAGE_REPORT_ENTER:
                case MESSAGE_REPORT_LOAD:
                    ReportEvent event = (ReportEvent) msg.obj;
                    body.addEvent(event);
                    Logger.debug("ReportManager", "report event:" + event.getName());
                    // Only the first event of a batch schedules the flush. Later events within the
                    // 3 s find it pending and just join the body, so the timer is not restarted.
                    if (!hasMessages(MESSAGE_REPORT_DATA))
                        sendEmptyMessageDelayed(MESSAGE_REPORT_DATA, 3 * 1000);
                    break;

                case MESSAGE_REPORT_DATA:
                    Logger.debug("ReportManager", "MESSAGE_REPORT_DATA");
                    final HashMap<String, String> map = buildParams();

                    try {
                        final List<Map<String, String>> postMap = body.toEventMaps();//body转化成map

                        Observable<Response<Void>> observable = downloadHelper.getService()
                                .postEvents(URLConstant.LOG_EVENT_URL, map, postMap);
                        // The request runs on an Rx io thread, and this handler thread goes on
                        // without waiting for the result.
                        observable.subscribeOn(Schedulers.io()).subscribe(new Observer<Response<Void>>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {

                            }

                            @Override
                            public void onNext(Response<Void> response) {
                                // Only status 200 counts as success; any other code, including
                                // other 2xx codes, is just logged with the response.
                                if (response.code() == 200) {
                                    Logger.debug("ReportManager", "report event success");
                                } else {
                                    Logger.debug("ReportManager", "report event error, response:" + response);
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                throwable.printStackTrace();
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs whether or not the post was set up, so a batch that failed to build or
                    // send is dropped, not sent with the next one.
                    body.clearEvents();
                    break;

                default:
                    break;


            }

        }
    }
}
