/*
 * Drives the display of operation QR codes: data is fetched over HTTP on a pooled thread,
 * background images are downloaded to local files, and the result is posted to one shared handler
 * thread where OperateCodeMessageHandler runs the state machine. Public calls such as showCode or
 * hideCode only post messages carrying this manager as obj, so display and state changes happen
 * serially on that thread. Each shown entry is removed from the fetched list and scaled from a
 * 1280x720 layout. Mode, scale and handler are static and shared by every instance.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.operateqrcode;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelmezo.android.stb.util.helper.NetworkUtil;
import com.pelmezo.android.stb.util.http.DownloadUtil;
import com.pelmezo.android.stb.util.http.URLConstant;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.android.stb.util.phone.ApkInfoUtil;
import com.pelmezo.android.stb.util.string.StringUtil;
import com.pelmezo.ktv.DiskCacheSetup;
import com.pelmezo.ktv.OsdDisplayer;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.command.GeneralDrawCommand;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 运营二维码展示控制器
 */
public class OperateCodeManager {
    static final String TAG = "a";
    /**
     * 当前状态
     */
    public volatile int state = STATE_IDLE;
    /**
     * 空闲，未打开
     */
    static final int STATE_IDLE = 0;
    /**
     * 运营二维码正在以OSD方式显示
     */
    static final int STATE_FETCHED = 1;
    /**
     * 正在网络获取二维码数据
     */
    static final int FETCHING_DATA = 2;
    /**
     * 简易二维码正在显示中
     */
    static final int STATE_SIMPLE_SHOW = 3;
    /**
     * 运营二维码正在surface上显示
     */
    static final int STATE_SHOWING = 6;
    /**
     * Download directory for background images; initDiskCache also passes it to DiskCacheSetup.
     */
    private static final String operateCodeDir = "/sdcard/" + File.separator + "operatecode";
    /**
     * Cached pool for fetch tasks: each startFetch submits one task, and threads are created on
     * demand with the name operateCode-pull-thread.
     */
    private static ExecutorService pullExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "operateCode-pull-thread");
        }
    });
    /**
     * 消息处理handler
     */
    private static Handler controlHandler;
    /**
     * Fixed position and side length of the simple QR code in pixels; buildSimpleCodeBean copies
     * them without applying scale.
     */
    private static int qrPosX = 10;
    private static int qrPosY = 10;
    private static int qrSize = 112;
    /**
     * Reference layout that bean coordinates are given in; setScreenRect compares the real output
     * rectangle against it to derive scale.
     */
    private static final Rect screenRect = new Rect(0, 0, 1280, 720);
    /**
     * Target rectangle and factor used by scaleBean; they start as the reference layout and 1, so
     * beans are unchanged until setScreenRect is called.
     */
    private static Rect scaledRect = new Rect(screenRect);
    private static float scale = 1;
    /**
     * Passed to every draw command; changed only through setOutputMode.
     */
    static String displayMode = "TV";
    /**
     * disabled turns showCode into a no-op; isVgaMode routes showCode and showDelayed to the
     * surface path instead of the OSD.
     */
    static boolean disabled = false;
    static boolean isVgaMode = false;

    /**
     * Current OSD displayer; the message handler hides and clears it before creating a new one.
     */
    volatile OsdDisplayer osdDisplayer;
    /**
     * URL for the simple code, set from outside through the config or from the first entry of each
     * fetch result.
     */
    String simpleCodeUrl;
    /**
     * Kept so the stop message can cancel a pending fetch.
     */
    Future fetchFuture;
    /**
     * 最近一次开始显示的时间
     */
    long showStartTime;

    private UpdateListener updateListener;


    /**
     * One callback instance serves every manager, since each message carries its manager in obj.
     */
    private static Handler.Callback messageHandler = new OperateCodeMessageHandler();

    /**
     * Built once, with double-checked locking, in getHttpClient.
     */
    private static volatile OkHttpClient client;
    private static boolean diskCacheInitialized = false;
    /**
     * Defaults to 240000 ms (240 s) until a fetch sets it from the entity's switch interval in
     * seconds.
     */
    int switchIntervalMs = 240 * 1000;
    /**
     * Fetched data; its list is consumed by pollNextBean, and ensureDataOrFetch clears the
     * reference when the list is empty.
     */
    OperateCodeEntity operateCodeEntity;

    /**
     * Removes and returns the head of the list, so each entry is shown once per fetch; returns
     * null when there is no entity or the list is empty. The message handler checks for a
     * non-empty list before calling.
     */
    OperateCodeBean pollNextBean() {
        if (operateCodeEntity == null) {
            Logger.debug(TAG, "operateCodeEntity is null");
            return null;
        }
        List<OperateCodeBean> list = operateCodeEntity.getList();
        Logger.info(TAG, "the left OperateCodeBean size is  " + list.size());
        OperateCodeBean mCurrentOperateCodeBean = null;
        if (list.size() > 0) {
            mCurrentOperateCodeBean = list.remove(0);
        }
        // Stores the shortened list on the entity, so the removal holds whether or not getList
        // returned the entity's own list.
        operateCodeEntity.setList(list);
        return mCurrentOperateCodeBean;
    }

    /**
     * Lazily builds the shared OkHttp client with 8-second connect, read and write timeouts; when
     * URLConstant reports no proxy in use, the system proxy is bypassed with Proxy.NO_PROXY.
     */
    private static OkHttpClient getHttpClient() {
        if (client == null) {
            synchronized (OperateCodeManager.class) {
                if (client == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(8, TimeUnit.SECONDS)
                            .readTimeout(8, TimeUnit.SECONDS)
                            .writeTimeout(8, TimeUnit.SECONDS);

                    if (!URLConstant.isUseProxy()) {
                        builder.proxy(Proxy.NO_PROXY);
                    }
                    client = builder.build();
                }
            }
        }
        return client;
    }

    /**
     * @return 简易二维码参数，没有二维码地址时为null
     */
    SimpleCodeBean buildSimpleCodeBean() {
        // With no URL the message handler falls back to a fetch instead of showing.
        if (simpleCodeUrl == null) {
            Logger.debug(TAG, "simpleCodeUrl is null");
            return null;
        }
        SimpleCodeBean codeBean = new SimpleCodeBean();
        codeBean.qr_url = simpleCodeUrl;
        codeBean.qr_posx = qrPosX;
        codeBean.qr_posy = qrPosY;
        // The simple code is square: width and height both take qrSize, 112 px by default.
        codeBean.qr_width = codeBean.qr_height = qrSize;
        return codeBean;
    }

    private Context context;

    /**
     * Reads the QR_TYPE entry from the app's manifest meta-data; returns null if the package
     * lookup fails or there is no meta-data.
     */
    private String readQrType() {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo == null) return null;
        Bundle data = appInfo.metaData;
        if (data != null) {
            return data.getString("QR_TYPE", null);
        }
        return null;
    }

    /**
     * Drops pending messages whose obj is this manager, delayed shows included, and leaves other
     * managers' messages on the shared handler untouched.
     */
    private void removeCallbacks() {
        getControlHandler().removeCallbacksAndMessages(this);
    }

    /**
     * Runs the disk cache setup on the first call only; later calls return at once. The flag is
     * set before DiskCacheSetup.init runs.
     */
    private static void initDiskCache() {
        if (diskCacheInitialized) {
            return;
        } else {
            diskCacheInitialized = true;
        }

        DiskCacheSetup.init(operateCodeDir,
                64L * 1024 * 1024, 32L * 1024 * 1024);
    }

    public OperateCodeManager(Context context) {
        this.context = context;
    }

    /**
     * 隐藏二维码
     */
    public void hideCode() {
        // Clearing first keeps a delayed show already queued for this manager from bringing the
        // code back after the hide.
        removeCallbacks();
        sendMessage(Operate_HIDE_CODE);
    }

    /**
     * 显示二维码
     */
    public void showCode() {
        if (disabled) {
            return;
        }
        // In VGA mode the code is drawn on a surface instead of the OSD.
        if (isVgaMode) {
            showSurfaceCode();
        } else {
            removeCallbacks();
            sendMessage(Operate_SHOW_CODE);
        }
    }

    /**
     * 显示简单的二维码
     */
    public void showSimpleCode() {
        removeCallbacks();
        sendMessage(Operate_SHOW_SIMPLE_CODE);
    }

    /**
     * 显示surfaceview的二维码
     */
    public void showSurfaceCode() {
        removeCallbacks();
        sendMessage(Operate_SHOW_SURFACE_CODE);
    }

    static void prepareDiskCache() {
        initDiskCache();
    }

    /**
     * Message codes handled by OperateCodeMessageHandler; showDelayed schedules Operate_SHOW_CODE
     * or Operate_SHOW_SURFACE_CODE.
     */
    static final int Operate_SHOW_CODE = 2;
    static final int Operate_SHOW_SURFACE_CODE = 6;
    static final int Operate_GET_DATA_SUCC = 1;
    static final int Operate_HIDE_CODE = 3;
    static final int Operate_GET_DATA = 0;
    static final int Operate_STOP = 5;
    static final int Operate_SHOW_SIMPLE_CODE = 4;

    /**
     * Builds the GET URL for the fetch. The QR type comes from manifest meta-data when present,
     * otherwise from the config's OEM type, which defaults to unknown; the other query values come
     * from the device MAC, the app and the config.
     */
    private String buildRequestUrl() {
        String qrType = readQrType();
        if (TextUtils.isEmpty(qrType)) {
            qrType = OperateCodeConfig.getInstance().getOemType();
        }

        StringBuilder operatecodeUrl = new StringBuilder(URLConstant.BASE_URL_QR_CODE + "/stb1/qr/oem/v2");

        Map<String, String> params = new HashMap<>();
        params.put("mac_id", NetworkUtil.getHardwareAddress());
        params.put("f", "tv");
        params.put("oemtype", qrType);
        params.put("oeminfo", OperateCodeConfig.getInstance().getOemInfo());
        params.put("pkn", ApkInfoUtil.getAppName(context));
        params.put("proVer", ApkInfoUtil.getAppVersionCode(context) + "");
        params.put("sdkVer", OperateCodeConfig.getInstance().getSdkVersion() + "");
        params.put("sdkVN", OperateCodeConfig.getInstance().getSdkVn());

        appendParams(operatecodeUrl, params);
        return operatecodeUrl.toString();
    }

    /**
     * Starts the operateCode-show-ctrl HandlerThread on first use and binds a handler with the
     * shared callback; every manager posts to this one looper, so messages are handled in order on
     * a single thread.
     */
    private static Handler getControlHandler() {
        if (controlHandler == null) {
            synchronized (OperateCodeManager.class) {
                if (controlHandler == null) {
                    HandlerThread handlerThread = new HandlerThread("operateCode-show-ctrl");
                    handlerThread.start();
                    controlHandler = new Handler(handlerThread.getLooper(), messageHandler);
                    return controlHandler;
                }
            }
        }
        return controlHandler;
    }

    /**
     * 网络获取数据
     */
    public void startFetch() {
        // Runs OperateCodeFetchTask on the pull pool; the Future is kept for the stop message.
        fetchFuture = pullExecutor.submit(new OperateCodeFetchTask());
    }

    public static void setOutputMode(String displayMode) {
        // Only TV and VGA are accepted; any other value leaves the current mode unchanged.
        switch (displayMode) {
            case "TV":
                OperateCodeManager.displayMode = "TV";
                break;
            case "VGA":
                OperateCodeManager.displayMode = "VGA";
                break;
            default:
                break;
        }
    }

    /**
     * Scales a bean in place from the 1280x720 layout. Background coordinates get scale plus the
     * target offset; QR coordinates and size get scale only, because PictureCodeDisplayItem draws
     * the QR relative to the background. Example: after setScreenRect(100, 50, 1280, 360) scale is
     * 0.5, so bg_posx 200 stays 200 (200*0.5+100), bg_posy 100 stays 100 (100*0.5+50), and
     * qr_width 112 becomes 56. Each polled bean passes through here once.
     */
    static void scaleBean(OperateCodeBean operateCodeBean) {
        if (operateCodeBean == null) return;
        operateCodeBean.bg_posx = (int) (operateCodeBean.bg_posx * scale + scaledRect.left);
        operateCodeBean.bg_posy = (int) (operateCodeBean.bg_posy * scale + scaledRect.top);

        operateCodeBean.qr_posx = (int) (operateCodeBean.qr_posx * scale);
        operateCodeBean.qr_posy = (int) (operateCodeBean.qr_posy * scale);
        operateCodeBean.qr_height = (int) (operateCodeBean.qr_height * scale);
        operateCodeBean.qr_width = (int) (operateCodeBean.qr_width * scale);
        operateCodeBean.scale = scale;
    }

    /**
     * 禁止显示运营二维码
     */
    public static void setDisabled(boolean disabled) {
        OperateCodeManager.disabled = disabled;
    }

    /**
     * Also tells SurfaceCodeDisplay whether it is supported, keeping the two in step.
     */
    public static void setVgaMode(boolean isVgaMode){
        OperateCodeManager.isVgaMode = isVgaMode;
        SurfaceCodeDisplay.setSupported(isVgaMode);
    }

    /**
     * Draw command for a fetched entry: the downloaded background picture at its position, then
     * the QR code offset from the background's top-left corner.
     */
    static class PictureCodeDisplayItem extends OsdDisplayer.OsdDrawCommand {
        private OperateCodeBean bean;

        protected PictureCodeDisplayItem(String layer, long duration, OperateCodeBean bean, String displayMode) {
            super(layer, duration, displayMode);
            this.bean = bean;
        }

        @Override
        protected void buildCommand(GeneralDrawCommand.Builder builder) {
            if (bean != null) {
                int bgX = bean.getBg_posx();
                int bgY = bean.getBg_posy();
                builder.addPicture(bgX, bgY, 0, 0, bean.getBg_url(), null, bean.getShow_times(), false, false, 0, null, bean.scale);
                builder.addQrCode(bgX + bean.getQr_posx(), bgY + bean.getQr_posy(), bean.getQr_width(), 0, bean.getQr_url());
            } else {
                Logger.info(TAG, "userInfoBean data error, can't draw osd!");
            }
        }
    }

    /**
     * Draw command for the simple code: only a QR code at absolute coordinates.
     */
    static class SimpleCodeDisplayItem extends OsdDisplayer.OsdDrawCommand {
        private SimpleCodeBean bean;

        protected SimpleCodeDisplayItem(String layer, long duration, SimpleCodeBean simpleCodeBean, String displayMode) {
            super(layer, duration, displayMode);
            bean = simpleCodeBean;
        }

        @Override
        protected void buildCommand(GeneralDrawCommand.Builder builder) {
            if (bean != null) {
                builder.addQrCode(bean.getQr_posx(), bean.getQr_posy(), bean.getQr_width(), 0, bean.getQr_url());
            } else {
                Logger.info(TAG, "simpleCodeBean data error, can't draw osd!");
            }
        }
    }

    /**
     * Posts with this manager as obj, which is how the shared callback finds its target and how
     * removeCallbacks matches messages.
     */
    void sendMessage(int what) {
        Handler handler = getControlHandler();
        handler.sendMessage(handler.obtainMessage(what, OperateCodeManager.this));
    }

    /**
     * Zero width or height is ignored. scale is the smaller of the two axis ratios, so content
     * fits both ways: for 1920x1080 both ratios are 1.5 and scale becomes 1.5; for 1280x360 they
     * are 1.0 and 0.5 and scale becomes 0.5.
     */
    public static void setScreenRect(int x, int y, int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        scaledRect.left = x;
        scaledRect.right = scaledRect.left + width;
        scaledRect.top = y;
        scaledRect.bottom = scaledRect.top + height;

        float scaleX = scaledRect.width() / (float) screenRect.width();
        float scaleY = scaledRect.height() / (float) screenRect.height();
        scale = scaleX > scaleY ? scaleY : scaleX;
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    /**
     * Passes the values to the listener set through the config; without one, only an error is
     * logged.
     */
    public void notifyUpdate(String userInfoMapStr, long showTime) {
        if (updateListener != null) {
            updateListener.onUpdate(userInfoMapStr, showTime);
        } else {
            Logger.error(" onVgaOperateCodeChangeListener is null !!! ");
        }
    }

    /**
     * A delay of zero or less sends at once.
     */
    void sendMessageDelayed(int what, long delayMills) {
        Handler handler = getControlHandler();
        Message msg = handler.obtainMessage(what, OperateCodeManager.this);
        if (delayMills > 0) {
            handler.sendMessageDelayed(msg, delayMills);
        } else {
            handler.sendMessage(msg);
        }
    }

    /**
     * 延时显示二维码
     *
     * @param delay 延时毫秒数
     */
    public void showDelayed(long delay) {
        // Both branches clear this manager's pending messages first, so only the newest scheduled
        // show remains.
        if (isVgaMode) {
            removeCallbacks();
            sendMessageDelayed(Operate_SHOW_SURFACE_CODE, delay);
        } else {
            removeCallbacks();
            sendMessageDelayed(Operate_SHOW_CODE, delay);
        }
    }

    /**
     * Unlike removeCallbacks, this removes messages with that code for every manager on the shared
     * handler.
     */
    void removeMessages(int what) {
        getControlHandler().removeMessages(what);
    }

    /**
     * Background task that fetches and prepares data. Every outcome, exceptions included, posts
     * Operate_GET_DATA_SUCC, with a null entity on failure, so the handler always leaves the
     * fetching state.
     */
    class OperateCodeFetchTask implements Runnable {

        @Override
        public void run() {
            Bundle bundle = new Bundle();
            try {
                prepareDiskCache();
                String requestUrl = buildRequestUrl();
                if (TextUtils.isEmpty(requestUrl)) {
                    bundle.putSerializable("operateCode", null);
                    sendMessageWithData(Operate_GET_DATA_SUCC, bundle);
                }else {
                    OperateCodeEntity entity = parseEntity(requestUrl);
                    if (entity == null) {
                        bundle.putSerializable("operateCode", null);
                        sendMessageWithData(Operate_GET_DATA_SUCC, bundle);
                    } else {
                        bundle.putSerializable("operateCode", entity);
                        sendMessageWithData(Operate_GET_DATA_SUCC, bundle);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                bundle.putSerializable("operateCode", null);
                sendMessageWithData(Operate_GET_DATA_SUCC, bundle);
                Logger.error(OperateCodeManager.TAG, "Exception: " + e.getMessage());
            }
        }

        /**
         * Returns an entity only when the body is non-empty, parses as JSON, has errcode 200 and
         * has at least one background that downloads; an entry without a background URL makes the
         * whole result null.
         */
        private OperateCodeEntity parseEntity(String requestUrl) {
            String str = httpGet(requestUrl);
            if (!TextUtils.isEmpty(str)) {
                ObjectMapper objectMapper = new ObjectMapper();
                OperateCodeEntity operateCodeDisplay = null;
                try {
                    operateCodeDisplay = objectMapper.readValue(str, OperateCodeEntity.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (operateCodeDisplay != null && operateCodeDisplay.getErrcode() == 200) {
                    try {
                        if (!downloadBackgrounds(operateCodeDisplay)) {
                            return null;
                        }
                    } catch (IllegalArgumentException e) {
                        Logger.error(e.toString());
                        return null;
                    }
                    return operateCodeDisplay;
                } else {
                    Logger.error(TAG, "operateCodeDisplay: " + (operateCodeDisplay != null ? operateCodeDisplay.getErrcode() : operateCodeDisplay));
                    return null;
                }
            } else {
                Logger.error(TAG, "have not get operate code message ");
            }
            return null;
        }
    }

    /**
     * Appends key=value pairs after a question mark and joins them with ampersands, with none
     * after the last; two entries a=1 and b=2 give ?a=1&b=2. Order follows HashMap iteration, and
     * values are appended as they are.
     */
    private StringBuilder appendParams(StringBuilder operatecodeUrl, Map<String, String> params) {
        if (operatecodeUrl == null) {
            operatecodeUrl = new StringBuilder();
        }
        int index = 1;
        operatecodeUrl.append("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            operatecodeUrl.append(entry.getKey() + "=" + entry.getValue());
            if (index++ < params.size()) {
                operatecodeUrl.append("&");
            }
        }
        return operatecodeUrl;
    }


    /**
     * Returns the body only on HTTP 200; other codes and exceptions are logged and give null.
     */
    private String httpGet(String requestUrl) {
        try {
            Request request = new Request.Builder()
                    .url(requestUrl).get().build();
            Response response = getHttpClient().newCall(request).execute();
            if (response != null && response.code() == 200) {
                return response.body().string();
            } else {
                Logger.error(TAG, "load operatecode，code: " + (response != null ? response.code() : 0) + ",msg："
                        + (response != null ? response.message() : ""));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return null;
    }

    /**
     * 下载背景图片
     *
     * @param operateCodeDisplay 运营信息
     * @return 是否下载成功
     */
    private boolean downloadBackgrounds(OperateCodeEntity operateCodeDisplay) throws IllegalArgumentException {
        // Downloads each entry's background into the operate code directory, swaps bg_url for the
        // local path and keeps only the entries that downloaded. Example: three entries with one
        // failed download leave a list of two and return true; if none download, it returns false.
        List<OperateCodeBean> operateCodeBeans = operateCodeDisplay.getList();
        if (operateCodeBeans == null || operateCodeBeans.size() == 0) {
            Logger.debug(TAG, "operateCodeBeans is empty , operateCodeBeans is " + operateCodeBeans);
        }

        List<OperateCodeBean> downloadedBeans = new ArrayList<>();

        for (OperateCodeBean operateCodeBean : operateCodeBeans) {
            String codeBg = operateCodeBean.getBg_url();
            if (TextUtils.isEmpty(codeBg)) {
                // Propagates to parseEntity, which turns it into a null result.
                throw new IllegalArgumentException("background is empty");
            }

            String filename = StringUtil.getUrlFileName(codeBg);
            String targetFile = DownloadUtil.downloadFileSync2(operateCodeDir, codeBg, filename);
            if (TextUtils.isEmpty(targetFile)) {
                Logger.debug(TAG, "code background download error! codeBg is " + codeBg);
            } else {
                operateCodeBean.setBg_url(targetFile);
                downloadedBeans.add(operateCodeBean);
            }
        }

        if (downloadedBeans.size() > 0) {
            Logger.debug(TAG, "download success code size is " + downloadedBeans.size());
            operateCodeDisplay.setList(downloadedBeans);
            return true;
        }

        return false;
    }

    /**
     * Attaches the bundle so the handler can read the entity under the key operateCode.
     */
    private void sendMessageWithData(int what, Bundle bundle) {
        Handler handler = getControlHandler();
        Message msg = handler.obtainMessage(what, OperateCodeManager.this);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
