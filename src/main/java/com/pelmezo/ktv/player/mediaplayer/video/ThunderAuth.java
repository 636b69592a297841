/*
 * Wraps a native authorization library behind a lazily created singleton. configure() reads app
 * meta-data, the device ID, SDK config values and a writable token directory, then passes them all
 * to nativeConfig. Its boolean result is kept in the static configured flag, which makes later
 * configure() calls return early. updateDeviceSn and restoreDeviceSn clear that flag so the next
 * configure() runs the full setup again with the changed deviceSn. downloadSong checks the uid and
 * native auth, serializes the DownloadBean to JSON and hands it to the native downloader; most
 * other public methods pass straight through to one native call.
 */
package com.pelmezo.ktv.player.mediaplayer.video;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelmezo.android.stb.util.http.URLConstant;
import com.pelmezo.android.stb.util.interfaces.DownloadListener;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.android.stb.util.model.DownloadBean;
import com.pelmezo.ktv.common.biz.bean.ThunderResponse;
import com.pelmezo.ktv.player.helper.DeviceIdentifier;
import com.pelmezo.ktv.player.mediaplayer.config.Config;
import com.pelmezo.ktv.thunderijkplayer.mediaplayer.download.DownloadInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Thunder平台鉴权JNI的封装
 */
class ThunderAuth {
    public static final String TAG = ThunderAuth.class.getSimpleName();

    /**
     * Created on first getInstance() call and never replaced afterwards.
     */
    private static ThunderAuth instance = null;
    /**
     * Set only from nativeConfig's result and cleared by updateDeviceSn and restoreDeviceSn;
     * volatile because configure() reads it outside the lock on its fast path.
     */
    private static volatile boolean configured = false;

    // 配置时使用的deviceSn，为空时使用设备ID
    String deviceSn = null;
    // updateDeviceSn之前的deviceSn，用于恢复
    String previousDeviceSn = null;
    /**
     * Built in configure() as mac + "_" + deviceSn, for example "M_S" for MAC "M" and deviceSn
     * "S".
     */
    String deviceIdentity = null;
    /**
     * Assigned in configure() as soon as TD_APP_ID is found, before TD_APP_KEY is checked, so it
     * can be set even when configure() fails on a missing key.
     */
    String appId = null;

    private ThunderAuth() {
        super();
    }

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static ThunderAuth getInstance() {
        if (instance == null) {
            synchronized (ThunderAuth.class) {
                if (instance == null) {
                    instance = new ThunderAuth();
                }
            }
        }
        return instance;
    }

    public ThunderResponse init(byte[] bytes, boolean needInit) {
        return nativeInit(bytes, needInit);
    }

    /**
     * 获取内置流媒体下载的下载信息
     * <p>
     *
     * @param downloaderJni 包含JNI回调onDownloadData的下载器
     * @param callback      下载监听
     * @param uid           下载标识
     * @param bean          下载信息
     * @param isAdnormal    是否异常视频下载
     * @param callback1     异步回调下载信息
     */
    void downloadSong(SongDownloader downloaderJni, DownloadListener callback, String uid, DownloadBean bean, boolean isAdnormal, SongDownloader.DownloadInfoCallback callback1) {
        // An empty or null uid fails with code -4 before any native call is made.
        if (TextUtils.isEmpty(uid)){
            DownloadInfo info=new DownloadInfo();
            info.code=-4;
            info.msg="The incoming JSON data is incomplete";
            callback1.onDownloadInfo(false,info);
            return;
        }
        // Authorization is checked before the bean is serialized, so an unauthorized call does no
        // JSON work and reports code -3.
        if(!nativeCheckAuth()){
            DownloadInfo info=new DownloadInfo();
            info.code=-3;
            info.msg="Authentication failed";
            callback1.onDownloadInfo(false,info);
            return;
        }
        String json="";
        //dump DownloadBean Object to json
        ObjectMapper objMapper=new ObjectMapper();
        try{
            json=objMapper.writeValueAsString(bean);
        }
        catch (JsonProcessingException e){
            e.printStackTrace();
            DownloadInfo info=new DownloadInfo();
            info.code=-4;
            info.msg=e.getLocalizedMessage();
            callback1.onDownloadInfo(false,info);
            return;
        }
        // A 2048-byte buffer is handed to the native side; its contents are not read back in this
        // method.
        byte[] res=new byte[2048];
        int ret=nativeGetDownloadData(downloaderJni,callback, uid, json,isAdnormal,res);
        // Only -5 is translated here, into code -6; for any other return value this method makes
        // no call to callback1.
        if(ret==-5){
            DownloadInfo info=new DownloadInfo();
            info.code=-6;
            info.msg="SongDownloader  class or onDownloadData  method not find";
            callback1.onDownloadInfo(false,info);
            return;
        }
    }

    /**
     * 更新deviceSn, 保存旧值并重置配置状态, 下次配置时使用新的deviceSn.
     *
     * @param deviceSn 新的deviceSn
     */
    public void updateDeviceSn(String deviceSn) {
        // Clearing the flag first makes the next configure() redo the full setup with the new
        // value. Only one level is kept: updating A to B and then to C leaves previousDeviceSn as
        // B.
        configured = false;
        previousDeviceSn = this.deviceSn;
        this.deviceSn = deviceSn;
    }

    /**
     * 权限校验
     *
     * @return 是否成功
     */
    public boolean checkAuth() {
        return nativeCheckAuth();
    }


    /**
     * 上报播放日志
     *
     * @param clickid       操作标识
     * @param type          类型
     * @param startpos      歌曲进度
     * @param avg_speed     平均网速
     * @param cur_play_type 播放模式
     * @param precachesize  预加载大小
     * @param is_net_error  是否网络异常
     * @return 是否成功
     */
    public boolean logPlay(String clickid, String type, long startpos, long avg_speed, int cur_play_type, long precachesize, String is_net_error) {
        // The type argument is passed into the native parameter named extjson.
        return nativePlayLog(clickid, type, startpos, avg_speed, cur_play_type, precachesize, is_net_error);
    }

    /**
     * 设置配置时使用的DeviceSn
     *
     * @param deviceSn 配置时使用的DeviceSn，为空时使用设备ID
     */
    public void setDeviceSn(String deviceSn) {
        // The configured flag is not reset here, so a new value only takes effect if configure()
        // has not yet succeeded or the flag was cleared.
        this.deviceSn = deviceSn;
    }

    /**
     * 检验本地授权缓存
     *
     * @return 是否成功
     */
    public boolean checkAuthCache() {
        return nativeCheckAuthCache();
    }

    /**
     * 是否需要重新配置
     *
     * @return 是否需要配置
     */
    public boolean needsConfig() {
        return nativeCheckNeedConfig();
    }

    public PlayerInitInfo.ConfigInfo configure(Context context) {
        // A null context is rejected before the lock is taken.
        if (context == null) {
            Logger.error(TAG, "context must not be null!");
            return PlayerInitInfo.ConfigInfo.TD_AUTH_CONFIG_DATA_CONTEXT;
        }

        // Lock-free fast path; the same check is repeated inside the lock for callers that arrive
        // at the same time.
        if(configured) {
            Logger.warn(TAG, "configure again.");
            return PlayerInitInfo.ConfigInfo.TD_AUTH_CONFIG_SUCCESS;
        }

        synchronized (ThunderAuth.class) {
            if (configured) {
                Logger.warn(TAG, "configure again.");
                return PlayerInitInfo.ConfigInfo.TD_AUTH_CONFIG_SUCCESS;
            }

            // 从应用的AndroidManifest.xml中检索必要的配置信息
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = null;
            try {
                // NameNotFoundException leaves appInfo null, which is reported as
                // TD_AUTH_CONFIG_DATA_APPLICATION.
                appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (appInfo == null) {
                Logger.error(TAG, "retrieve application info failed");
                return PlayerInitInfo.ConfigInfo.TD_AUTH_CONFIG_DATA_APPLICATION;
            }

            // metaData can be null when the manifest declares none, so it is checked before
            // TD_APP_ID is read.
            String appId = appInfo.metaData == null ? null : appInfo.metaData.getString("TD_APP_ID", null);
            if (appId == null) {
                Logger.error(TAG, "meta-data TD_APP_ID not provided!");
                return PlayerInitInfo.ConfigInfo.TD_AUTH_CONFIG_DATA_APP_ID;
            }
            this.appId = appId;
            String appKey = appInfo.metaData.getString("TD_APP_KEY", null);
            if (appKey == null) {
                Logger.error(TAG, "meta-data TD_APP_KEY not provided!");
                return PlayerInitInfo.ConfigInfo.TD_AUTH_CONFIG_DATA_APP_KEY;
            }
            // The DeviceIdentifier result serves both as the MAC value and as the fallback
            // deviceSn.
            String mac = DeviceIdentifier.getDeviceId(context);
            String deviceSn = this.deviceSn;
            // With no deviceSn set, deviceSn becomes the device ID, so deviceIdentity ends up as
            // "M_M" for device ID "M".
            if (TextUtils.isEmpty(deviceSn)) {
                Logger.debug(TAG, "deviceSn not provided!");
                deviceSn = mac;
            }
            // The server address is read only in DEBUG mode; otherwise null is passed to
            // nativeConfig.
            boolean debug = appInfo.metaData.getBoolean("DEBUG", false);
            String serverAddress = null;
            if (debug) {
                serverAddress = appInfo.metaData.getString("TD_SERVER_ADDR", "");
                if (serverAddress == null) {
                    Logger.error(TAG, "meta-data TD_SERVER_ADDR can't be null");
                    return PlayerInitInfo.ConfigInfo.TD_AUTH_CONFIG_MISSING_SERVER_ADDRESS;
                }
            }
            boolean configDns = Config.getSdkConfig().isConfigDns();
            String dnsAddress = Config.getSdkConfig().getCurlDnsAddress();

            // An empty device ID is rejected only after the meta-data has been read, so missing
            // app ID or key errors are reported first.
            if (TextUtils.isEmpty(mac)) {
                Logger.error(TAG, "failed to retrieve MAC address");
                return PlayerInitInfo.ConfigInfo.TD_AUTH_CONFIG_DATA_MAC;
            }

            // 此deviceIdentity非deviceSn，是真正的设备唯一识别ID
            deviceIdentity = !TextUtils.isEmpty(deviceSn)
                    ? mac + "_" + deviceSn
                    : mac;

            //路径顺序：外部存储文档目录 -> 内部缓存目录
            String tokenDir = null;
            // PLAYER_TOKEN_USE_CACHE_DIR set to true skips the external directory and its probe
            // entirely.
            boolean useCacheDir = appInfo.metaData.getBoolean("PLAYER_TOKEN_USE_CACHE_DIR", false);

            // getExternalFilesDir returns null when external storage is unavailable, which also
            // leads to the cache-dir fallback.
            File externalDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            if(externalDir != null && !useCacheDir) {
                String absolutePath = externalDir.getAbsolutePath();
                String fileName = absolutePath + File.separator + ".test";
                File testFile = new File(fileName);
                boolean valid=false;
                FileOutputStream fos = null;
                FileInputStream fis = null;
                try {
                    // 先创建测试文件, 检查目录是否可用.
                    if (testFile.createNewFile()) {
                        // 创建成功再尝试写入. 查看是否有写入权限
                        Logger.debug(TAG, "create testFile success");
                        fos = new FileOutputStream(testFile);
                        // Writing one byte and reading it back as 0x2 confirms that the directory
                        // can be both written and read.
                        fos.write(0x2);
                        // Closed before reopening for reading so the byte is on disk; the second
                        // close in the finally block has no further effect on an already-closed
                        // FileOutputStream.
                        fos.close();
                        fis = new FileInputStream(testFile);
                        int result = fis.read();
                        Logger.debug(TAG, "result = " + result);
                        if (result == 0x2) {
                            // 文件读写是正常的
                            valid = true;
                        }
                    } else {
                        Logger.error(TAG, "create testFile failed:" + testFile.getAbsolutePath());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }finally {
                    if(fos != null){
                        try {
                            fos.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }

                    if(fis != null){
                        try {
                            fis.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                }
                if (valid) {
                    testFile.delete();
                    tokenDir = externalDir.getAbsolutePath();
                }else {
                    tokenDir = null;
                    Logger.error(TAG, "Error! " + absolutePath + " is not valid! use cache file.");
                }
            }

            // The cache directory is used when the external directory is null, skipped by the
            // flag, or failed the probe.
            if(tokenDir == null) {
                tokenDir = context.getCacheDir().getAbsolutePath();
                File file = context.getCacheDir();
                if (!file.exists()) {
                    file.mkdirs();
                }
            }

            Logger.debug(TAG, "tokenDir: " + tokenDir);

            String tokenPath = tokenDir + File.separator + ".player.token";

            String httpProxy = Config.getSdkConfig().getHttpProxy();
            boolean enableHttpProxy = true;
            // An empty proxy is normalized to null with proxying disabled; a non-empty one also
            // calls URLConstant.usePort().
            if(TextUtils.isEmpty(httpProxy)){
                enableHttpProxy = false;
                httpProxy = null;
            }else{
                URLConstant.usePort();
            }
            int curlTimeout = Config.getSdkConfig().getCurlTimeout();
            // Lower bound of 5: a configured 3 or 0 becomes 5, while 10 stays 10.
            if(curlTimeout < 5) curlTimeout = 5;

            // SSL verification defaults to on unless FORCE_VERIFY_SSL is set to false.
            boolean checkSslCert = appInfo.metaData.getBoolean("FORCE_VERIFY_SSL", true);

            // 证书文件路径，已存在的旧文件先删除
            String cacertFileName = ".cacert.pem";
            String cacertFilePath = context.getCacheDir() + "/" + cacertFileName;
            File cacertFile = new File(cacertFilePath);
            // Any existing certificate file at this path is removed before nativeConfig is called.
            if(cacertFile.exists()) {
                cacertFile.delete();
            }

            Logger.debug("cacertFilePath:" + cacertFilePath);
            // On failure configured stays false, so the next configure() call retries the whole
            // setup instead of returning early.
            configured = nativeConfig(debug, serverAddress, configDns, dnsAddress,  appId, appKey, deviceIdentity, tokenPath, deviceSn, "6.100.5.11191918", curlTimeout, httpProxy, enableHttpProxy, checkSslCert, cacertFilePath);
            return configured ? PlayerInitInfo.ConfigInfo.TD_AUTH_CONFIG_SUCCESS : PlayerInitInfo.ConfigInfo.TD_AUTH_CONFIG_FAIL;
        }
    }

    /**
     * Null until configure() has read TD_APP_ID.
     */
    public String getAppId(){
        return appId;
    }

    /**
     * 当前客户是否支持二维码
     *
     * @return 是否支持
     */
    public boolean supportsQr() {
        // Passes the stored appId, which is null if configure() never got as far as reading
        // TD_APP_ID.
        return nativeSupportQr(appId);
    }


    /**
     * 当前客户是否支持下载
     *
     * @return 是否支持
     */
    public boolean supportsDownload() {
        return nativeWithDownload();
    }

    /**
     * 检索ktv的ID，返回值为ktvID
     *
     * @return ktvID
     */
    public String getKtvId() {
        return nativeGetKtvID();
    }

    /**
     * 检索ktv的OemType，返回值为ktvOemType
     *
     * @return ktvOemType
     */
    public String getOemType() {
        return nativeGetOemType();
    }

    /**
     * 检索ktv的SrcType，返回值为ktvSrcType
     *
     * @return ktvSrcType
     */
    public String getSrcType() {
        return nativeGetSrcType();
    }

    /**
     * 检索ktv的uploadId，返回值为ktvUploadId
     *
     * @return ktvUploadId
     */
    public String getUploadId() {
        return nativeGetUploadId();
    }

    /**
     * 获取SDK的版本
     *
     * @return SDK的版本
     */
    public String getVersion() {
        return nativeGetVersion();
    }

    /**
     * If updateDeviceSn was never called, this sets deviceSn to null, so the next configure()
     * falls back to the device ID. previousDeviceSn itself is left unchanged.
     */
    public void restoreDeviceSn() {
        deviceSn = previousDeviceSn;
        configured = false;
    }

    /**
     * Package-visible and static, so other classes in this package call it directly rather than
     * through an instance wrapper.
     */
    static native int nativeAddOrder(String dispatchOrder, byte[] rechatOrder);

    static native Object[] nativeSearchOrder(int[] cmd);

    // 初始化
    private static native ThunderResponse nativeInit(byte[] bytes, boolean needInit);

    // 配置
    private static native boolean nativeConfig(
            boolean debug,
            // 仅当debug为true时有效，服务器地址
            String serverAddress,
            // 是否配置DNS
            boolean configDns,
            // DNS服务器地址
            String dnsAddress,
            // AppId
            String appId,
            // AppKey
            String appKey,
            // 由MAC地址及客户提供的设备ID组成的deviceId
            String deviceIdentity,
            // Token文件的完整路径，包含文件名
            String tokenPath,
            // 客户提供的设备ID
            String deviceSn,
            // SDK版本号
            String versionName,
            // CURL的超时时间
            int connectTimeout,
            // HTTP代理地址
            String initProxy,
            // 是否启用代理服务器请求数据
            boolean ifConfigProxy,
            // 是否强制校验服务器证书
            boolean forceVerifySsl,
            // 证书所在的完整路径，包含文件名
            String certFilePath);

    /**
     * The only instance (non-static) native here, so the native side also receives the ThunderAuth
     * object along with the downloader and listener.
     */
    private native int nativeGetDownloadData(SongDownloader downloaderJni, DownloadListener callback, String uid, String json,boolean isAdnormal, byte[] res);

    private static native boolean nativePlayLog(String clickid, String extjson, long startpos, long avg_speed, int cur_play_type, long precachesize, String is_net_error);

    private static native boolean nativeCheckAuth();

    private static native boolean nativeCheckAuthCache();

    private static native boolean nativeCheckNeedConfig();

    private static native boolean nativeSupportQr(String appId);

    private static native boolean nativeWithDownload();

    private static native String nativeGetKtvID();

    private static native String nativeGetOemType();

    private static native String nativeGetSrcType();

    private static native String nativeGetUploadId();

    private static native String nativeGetVersion();
}
