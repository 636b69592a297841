/*
 * Runs the player SDK's start-up and hands out players once that start-up has succeeded, as one
 * process-wide instance. initPlayer must come before createPlayer: it loads native libraries for
 * one chosen player type, sets up remote-control, QR and display support, configures ThunderAuth,
 * and starts an authentication run on a worker pool. The outcome reaches the InitPlayerCallback on
 * a dedicated handler thread. authState keeps two authentication runs from overlapping, and
 * hadInited records whether the first run succeeded. Geometry reported by the decoder-0 player is
 * cached and fanned out to listeners, and the screen-cast methods replay it when switching between
 * TV and VGA output.
 */
package com.pelmezo.ktv.player.mediaplayer.video;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelmezo.android.stb.util.api.ThreadUtil;
import com.pelmezo.android.stb.util.download.SnStatus;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.NativeLibraryLoader;
import com.pelmezo.ktv.InitStatusUploader;
import com.pelmezo.ktv.common.biz.bean.ThunderResponse;
import com.pelmezo.ktv.common.biz.bean.ThunderResponse.ThunderResponseCode;
import com.pelmezo.ktv.ErrorReporter;
import com.pelmezo.ktv.TvDisplayManager;
import com.pelmezo.ktv.TvDisplayConfig;
import com.pelmezo.ktv.player.helper.DeviceIdentifier;
import com.pelmezo.ktv.player.mediaplayer.callback.InitPlayerCallback;
import com.pelmezo.ktv.player.mediaplayer.callback.PlayerCreatedCallback;
import com.pelmezo.ktv.player.mediaplayer.callback.VodCallback;
import com.pelmezo.ktv.player.mediaplayer.config.Config;
import com.pelmezo.ktv.player.mediaplayer.video.PlayerInitInfo.ConfigInfo;
import com.pelmezo.ktv.player.mediaplayer.video.PlayerInitInfo.InitCheckInfo;
import com.pelmezo.ktv.player.service.VodPlayerManager;
import com.pelmezo.ktv.player.utils.DeviceUtils;
import com.pelmezo.ktv.VgaDisplayConfig;
import com.pelmezo.ktv.thunderextension.tvlayer.operateqrcode.OperateCodeConfig;
import com.pelmezo.ktv.thunderextension.tvlayer.operateqrcode.OperateCodeManager;
import com.pelmezo.ktv.thunderjni.glvideo.VideoGLSurface;
import com.pelmezo.ktv.thunderjni.media.KTVNativeWindow;
import com.pelmezo.ktv.thunderjni.thunderapi.TDMainConfig;
import com.pelmezo.ktv.thunderjni.thunderapi.TDStructException;
import com.pelmezo.ktv.CommandDispatcher;
import com.pelmezo.ktv.NativeInitializer;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds all player state for the process: the chosen type, load and authentication flags, cached
 * surface geometry and the HISI decoder map. Callers reach it through getInstance.
 */
public class FactoryMediaPlayer {
    private static final String TAG = "FactoryMediaPlayer";

    /**
     * Player type codes accepted by initPlayer. IJK and MEDIA_PLAYER share one library loader and
     * display setup. HISI loads libraries through TDMainConfig and is the only type for which the
     * DualAudioPlayer operations further down do anything.
     */
    public static final int PLAYER_IJK = 0;
    public static final int PLAYER_HISI = 1;
    public static final int PLAYER_MEDIA_PLAYER = 2;

    /**
     * -1 means no type is chosen yet. The first initPlayer fixes the type; createPlayer refuses to
     * work while it is still -1.
     */
    private int currentPlayerType = -1;
    /**
     * Keyed by decoder index and filled by cachePlayerStatus, only for players that wrap a
     * DualAudioPlayer. createPlayer uses it to refuse a second HISI player on an occupied decoder.
     */
    private HashMap<Object, Object> hisiPlayer = new HashMap<>();
    private TvDisplayManager tvDisplayManager = null;
    /**
     * Set to true only when initTVDisplayManager runs for IJK or MEDIA_PLAYER.
     */
    private boolean isScreenCast = false;
    private Context mContext;
    /**
     * Rewritten on every initPlayer from the outcome of loadLibs. It is one of the three
     * conditions createPlayer checks.
     */
    private boolean isLoadLibSuccess = false;
    /**
     * Becomes true only when a first (non-re-init) authentication run succeeds. reInitPlayer
     * refuses to run while it is false.
     */
    private boolean hadInited = false;
    /**
     * INIT_ING marks a pending authentication run, and both initPlayer and reInitPlayer reject new
     * attempts in that state. The worker in playerAuthInit, or a configuration failure, moves it
     * to INIT_END.
     */
    private enum AUTH_STATE { INIT_UNDO, INIT_ING, INIT_END }
    private AUTH_STATE authState = AUTH_STATE.INIT_UNDO;
    private VodCallback mVodCallback;

    /**
     * Three worker threads on which playerAuthInit runs the blocking ThunderAuth.init call, so
     * initPlayer and reInitPlayer return without waiting for it.
     */
    private final ExecutorService fixedThreadPool = Executors.newFixedThreadPool(3);
    private static final int AUTH_INIT_END = 1;
    /**
     * Message codes understood by AuthEventHandler: 2 becomes onComplete, 3 becomes reInitComplete
     * and 4 becomes onError, built from the response fields in the message Bundle.
     */
    private static final int AUTH_INIT_COMPLETE = 2;
    private static final int AUTH_RE_INIT_COMPLETE = 3;
    private static final int AUTH_INIT_ON_ERROR = 4;
    /**
     * Created once by startAuthInitHandleThread. Until it exists, sendMessage drops results.
     * Because of it, InitPlayerCallback methods run on the AuthInitThread, not on the caller's
     * thread.
     */
    private AuthEventHandler mHandler = null;

    /**
     * Installed only on the decoder-0 player. It caches the latest geometry and visibility before
     * forwarding them, so new listeners and the screen-cast switches can replay the current state.
     */
    private BasePlayer.SurfaceListener onSurfaceChangeListener = new BasePlayer.SurfaceListener() {

        @Override
        public void onTVSurfaceChange(int left, int top, int width, int height, boolean sv) {
            // The rectangle is stored before the listeners are notified, so a listener that reads
            // the cached state from inside its callback sees the new values.
            BasePlayer.setRect(rectTV, left, top, width, height);
            isTVVisible = sv;
            // CopyOnWriteArrayList iterates over a snapshot, so a listener may add or remove
            // listeners during this loop without a ConcurrentModificationException.
            for (OnSurfaceChangeListener onSurfaceChangeListener : onSurfaceChangeListeners) {
                onSurfaceChangeListener.onTVSurfaceChange(left, top, width, height, sv);
            }
        }

        @Override
        public void onVGASurfaceChange(int left, int top, int width, int height, boolean sv) {
            BasePlayer.setRect(rectVGA, left, top, width, height);
            isVGAVisible = sv;
            for (OnSurfaceChangeListener onSurfaceChangeListener : onSurfaceChangeListeners) {
                onSurfaceChangeListener.onVGASurfaceChange(left, top, width, height, sv);
            }
        }
    };

    /**
     * These stay at zero size until the decoder-0 player first reports, while visibility starts as
     * true. A listener registered before any report therefore receives 0,0,0,0 marked visible.
     */
    private Rect rectTV = new Rect(0, 0, 0, 0);
    private Rect rectVGA = new Rect(0, 0, 0, 0);
    private boolean isTVVisible = true;
    private boolean isVGAVisible = true;
    private CopyOnWriteArrayList<OnSurfaceChangeListener> onSurfaceChangeListeners =
            new CopyOnWriteArrayList<OnSurfaceChangeListener>();

    public interface OnSurfaceChangeListener {
        void onTVSurfaceChange(int left, int top, int width, int height, boolean sv);

        void onVGASurfaceChange(int left, int top, int width, int height, boolean sv);
    }

    /**
     * The new listener gets the cached VGA state and then the TV state synchronously, before it
     * joins the list. It does not have to wait for the next surface change to learn the current
     * layout.
     */
    public void addOnSurfaceChangeListener(OnSurfaceChangeListener onSurfaceChangeListener) {
        onSurfaceChangeListener.onVGASurfaceChange(rectVGA.left, rectVGA.top, rectVGA.width(),
                rectVGA.height(), isVGAVisible);
        onSurfaceChangeListener.onTVSurfaceChange(rectTV.left, rectTV.top, rectTV.width(),
                rectTV.height(), isTVVisible);
        onSurfaceChangeListeners.add(onSurfaceChangeListener);
    }

    public void removeOnSurfaceChangeListener(OnSurfaceChangeListener onSurfaceChangeListener) {
        onSurfaceChangeListeners.remove(onSurfaceChangeListener);
    }

    public interface OnVgaCodeChangeListener {
        void onVgaCodeChangeListener(String qrCode, long timestamp);
    }

    /**
     * 监听vga操作码的变化
     */
    public void setVgaOperateCodeChangeListener(OnVgaCodeChangeListener onVgaCodeChangeListener) {
        VodPlayerManager.getInstance().setOnVgaCodeChangeListener(onVgaCodeChangeListener);
    }



    private static FactoryMediaPlayer instance;

    /**
     * Creates the instance lazily. The second null check, taken inside the class lock, stops two
     * first callers from each building their own instance.
     */
    public static FactoryMediaPlayer getInstance() {
        if (instance == null) {
            synchronized (FactoryMediaPlayer.class) {
                if (instance == null) {
                    instance = new FactoryMediaPlayer();
                }
            }
        }

        return instance;
    }

    /**
     * Any exception propagates to initPlayer, which reports TD_INIT_LOAD_SO. A playerType outside
     * the three constants matches no case: it loads nothing, throws nothing, and initPlayer
     * records the load as successful.
     */
    void loadLibs(Context context, int playerType) throws Exception {
        switch (playerType) {
            case PLAYER_IJK:
            case PLAYER_MEDIA_PLAYER:
                NativeLibraryLoader.load();
                break;
            case PLAYER_HISI:
                TDMainConfig.getInstance(context).loadLibraries();
                break;
        }
    }

    /**
     * Works only after initPlayer has chosen a type, stored a context and loaded libraries;
     * otherwise the result is TD_CREATE_PLAYER_CONFIRM. Failures call playerCreatedCallback
     * synchronously on the caller's thread and return null. Because the method is synchronized,
     * the HISI decoder check and cachePlayerStatus cannot interleave with another createPlayer
     * call.
     */
    public synchronized IMediaPlayer createPlayer(int decoder, PlayerCreatedCallback playerCreatedCallback, boolean playUseBackup) {
        if (currentPlayerType != -1 &&
                mContext != null && isLoadLibSuccess) { //判断是否初始化过
            if (currentPlayerType == PLAYER_HISI) {
                // For HISI, decoders above 2 are refused, and so is a decoder already holding a
                // cached DualAudioPlayer. For example, asking twice for decoder 1 returns a player
                // the first time, then null with TD_HISI_DECODER_CHECK. The int key is autoboxed
                // to Integer, matching the keys put by cachePlayerStatus.
                if (decoder > 2 || hisiPlayer.get(decoder) != null) {
                    if (playerCreatedCallback != null) {
                        PlayerInitInfo.ConfigInfo configInfo = PlayerInitInfo.ConfigInfo.TD_HISI_DECODER_CHECK;
                        playerCreatedCallback.onError(configInfo.code(), configInfo.message());
                    }
                    return null;
                }
            }

            // Even after initPlayer, no player is created unless ThunderAuth's cached
            // authentication check passes. A failure is reported as TD_INIT_FAILED.
            if (!ThunderAuth.getInstance().checkAuthCache()) {
                PlayerInitInfo.InitCheckInfo checkInfo = PlayerInitInfo.InitCheckInfo.TD_INIT_FAILED;
                Logger.error(checkInfo.getMessage());
                if (playerCreatedCallback != null) {
                    playerCreatedCallback.onError(checkInfo.getCode(), checkInfo.getMessage());
                }
                return null;
            }

            // The same disabled flag that hides the operate code in initPlayer forces backup
            // playback here, whatever the caller passed.
            if (PlayerAuthUtils.isDisabled()) {
                playUseBackup =true;
            }
            BasePlayer player = new BasePlayer(currentPlayerType, decoder, playUseBackup);

            // Only IJK players take this configuration. PCM volume scaling wins over the
            // customization mode, and the customization mode is applied only when scaling is off.
            if (currentPlayerType == PLAYER_IJK) {
                player.setDisplayEnabled(Config.getIjkConfig().isCPUOptimize());
                if (Config.getIjkConfig().isChangeVolByPcm()) {
                    player.setScale(Config.getIjkConfig().getMaxDb(), Config.getIjkConfig().getMinDb(),
                            Config.getIjkConfig().getStepDb());
                    player.setAudioEnabled(true);
                }else if(Config.getIjkConfig().isCustomizationVolByPcm()){
                    player.setAudioMode(Config.getIjkConfig().isCustomizationVolByPcm(), Config.getIjkConfig().getMinDb());
                }
            }
            cachePlayerStatus(player, decoder);

            // Only decoder 0 drives the cached rectTV and rectVGA geometry that listeners and the
            // screen-cast methods use.
            if (decoder == 0) {
                initOnSurfaceChangeListener(player);
            }
            return player;
        }
        // Reached when initPlayer has not run, failed before choosing a type, or failed to load
        // libraries.
        Logger.error("Error! please invoke initPlayer method! playerType:" + currentPlayerType +
                ", context:" + mContext + ", isLibLoaded:" + isLoadLibSuccess);
        if (playerCreatedCallback != null) {
            PlayerInitInfo.InitCheckInfo checkInfo = PlayerInitInfo.InitCheckInfo.TD_CREATE_PLAYER_CONFIRM;
            Logger.error(checkInfo.getMessage());
            playerCreatedCallback.onError(checkInfo.getCode(), checkInfo.getMessage());
        }
        return null;
    }

    private boolean checkAuth(){
        return ThunderAuth.getInstance().checkAuth();
    }

    /**
     * Without a callback, every failure is visible only in the log and as a null return.
     */
    @Deprecated
    public synchronized IMediaPlayer createPlayer(int decoder) {
        return createPlayer(decoder, null);
    }

    public synchronized IMediaPlayer createPlayer(int decoder, PlayerCreatedCallback playerCreatedCallback) {
        return createPlayer(decoder, playerCreatedCallback, false);
    }

    /**
     * A decoder of -1 is not tracked. Any other value casts the player to BasePlayer, so an
     * IMediaPlayer of another class would throw ClassCastException here.
     */
    void cachePlayerStatus(IMediaPlayer player, int decoder) {
        if (decoder == -1) return;

        BasePlayer basePlayer = (BasePlayer) player;
        if (basePlayer.player instanceof DualAudioPlayer) {
            hisiPlayer.put(decoder, player);
        }
    }

    public void relaesePlayer(IMediaPlayer player) {
        BasePlayer basePlayer = (BasePlayer) player;
    }

    /**
     * These accessors read from ThunderAuth and feed the identifiers that uploadInitStatus sends.
     */
    protected String getUploadId(){
        return ThunderAuth.getInstance().getUploadId();
    }

    private String getKtvID(){
        return ThunderAuth.getInstance().getKtvId();
    }

    private String getSrcType(){
        return ThunderAuth.getInstance().getSrcType();
    }

    /**
     * NativeInitializer.initialize runs before TDMainConfig is touched. A TDStructException is
     * only printed, so the caller gets no failure signal.
     */
    public void initBaseGrpaic(Context context, int zoomRatio) {
        try {
            NativeInitializer.initialize();
            TDMainConfig.getInstance(context).initBaseGraphic(zoomRatio);
        } catch (TDStructException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors initBaseGrpaic: native initialization first, then TDMainConfig, with exceptions only
     * printed.
     */
    public void releaseBaseGrpaic(Context context) {
        try {
            NativeInitializer.initialize();
            TDMainConfig.getInstance(context).releaseBaseGraphic();
        } catch (TDStructException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mContext and currentPlayerType to be set, as initPlayer does before calling it. For
     * IJK and MEDIA_PLAYER, the shared display manager goes to both player classes. For HISI,
     * DreamLand setup (and native GL setup on API 21 and above) is handed to
     * ThreadUtil.runOnUIThreadSync.
     */
    private void initTVDisplayManager() {
        tvDisplayManager = TvDisplayManager.getInstance();
        tvDisplayManager.init(mContext);

        switch (currentPlayerType) {
            case PLAYER_IJK:
            case PLAYER_MEDIA_PLAYER:
                CommonPlayer.setDisplayManager(tvDisplayManager);
                MediaCommonPlayer.setDisplayManager(tvDisplayManager);
                isScreenCast = true;
                break;
            case PLAYER_HISI:
                ThreadUtil.runOnUIThreadSync(new Runnable() {

                    @Override
                    public void run() {
                        DreamLand.DreamLandManager.getInstance().init(mContext);
                        if (Build.VERSION.SDK_INT >= 21) {
                            VideoGLSurface.native_init();
                        }
                    }
                });
                break;
        }
    }

    private void initOnSurfaceChangeListener(BasePlayer player) {
        player.setSurfaceListener(onSurfaceChangeListener);
    }

    /**
     * Starts the AuthInitThread only on the first call. Later initPlayer calls reuse the same
     * thread and handler.
     */
    private void startAuthInitHandleThread() {
        if (mHandler == null) {
            HandlerThread mThread = new HandlerThread("AuthInitThread");
            mThread.start();
            mHandler = new AuthEventHandler(mThread.getLooper());
        }
    }

    public void sdkPrintInfo() {

        Logger.info("FactoryMediaPlayer", "*******************************************");
        String versionName = Config.getVersionName();
        Logger.info("FactoryMediaPlayer", "****** SDK_VERSION_NAME:" + versionName + " ******");
        Logger.info("FactoryMediaPlayer", "*******************************************");
    }

    private void sdkPrintLibraryVersion() {
        Logger.info("FactoryMediaPlayer", "************ libraries version ************");
        Logger.info("FactoryMediaPlayer", ThunderAuth.getInstance().getVersion());
        Logger.info("FactoryMediaPlayer", "*******************************************");
    }

    /**
     * Same as the full overload with a null QR code URL passed to OperateCodeConfig.
     */
    public boolean initPlayer(Context context, final int playerType, String deviceSN,
                              VodCallback vodCallback, InitPlayerCallback initPlayerCallback) {
        return initPlayer(context, playerType, deviceSN, null, vodCallback, initPlayerCallback);
    }

    /**
     * Order matters here: validate the callbacks, start the handler thread, load libraries, set up
     * remote control and QR, fix the player type, guard against an overlapping run, configure
     * ThunderAuth, then start the asynchronous authentication run. A return of true means only
     * that local checks passed. The authentication result, including a configuration failure,
     * arrives later through the callback.
     */
    public boolean initPlayer(Context context,
                              final int playerType,
                              String deviceSN,
                              String qrCodeUrl,
                              VodCallback vodCallback,
                              InitPlayerCallback initPlayerCallback) {
        sdkPrintInfo();
        mContext = context.getApplicationContext();
        Logger.debug(TAG, "playerType is " + playerType);
        mVodCallback = vodCallback;

        //初始化回调
        if (initPlayerCallback == null) {
            Logger.error(TAG, InitCheckInfo.TD_INIT_MISSING_INITPLAYERCALLBACK.toString());
            return false;
        }
        // The handler thread must exist before any sendMessage below, or those errors would be
        // dropped with just a log line.
        startAuthInitHandleThread();

        if (mVodCallback == null) {
            InitCheckInfo checkInfo = InitCheckInfo.TD_INIT_MISSING_VODCALLBACK;
            Logger.error(TAG, checkInfo.toString());
            sendMessage(AUTH_INIT_ON_ERROR, initPlayerCallback,
                    new ThunderResponse(ThunderResponseCode.RESPONSE_TYPE_LOCAL, checkInfo.getCode(),
                            checkInfo.getMessage()));
            return false;
        }

        // isLoadLibSuccess is overwritten on each call, so a failed second load makes createPlayer
        // refuse work even after an earlier success.
        try {
            loadLibs(context, playerType);
            isLoadLibSuccess = true;
        } catch (Exception e) {
            Logger.error(TAG, "exception is " + e.toString());
            isLoadLibSuccess = false;
            InitCheckInfo initCheckInfo = InitCheckInfo.TD_INIT_LOAD_SO;
            Logger.error(TAG, initCheckInfo.toString());
            sendMessage(AUTH_INIT_ON_ERROR, initPlayerCallback,
                    new ThunderResponse(ThunderResponseCode.RESPONSE_TYPE_LOCAL, initCheckInfo.getCode(),
                            initCheckInfo.getMessage()));
            return false;
        }
        sdkPrintLibraryVersion();

        //连接遥控器并接收遥控器指令
        CommandDispatcher.getInstance().init(context, new TvDisplayConfig(), new VgaDisplayConfig());
        //初始化扫码
        OperateCodeConfig.getInstance().init(context);
        //把外部传进来的url传入进行处理
        OperateCodeConfig.getInstance().setQrCodeUrl(qrCodeUrl);

        mContext = context;
        // The first call fixes the type; repeating the same type is accepted. For example,
        // initPlayer with PLAYER_IJK followed by PLAYER_HISI reports TD_INIT_ERROR_PLAYER_TYPE and
        // returns false.
        if (currentPlayerType == -1) { //当前播放器类型
            currentPlayerType = playerType;
            Config.setPlayerType(playerType);
        } else if (currentPlayerType != playerType) {
            InitCheckInfo initCheckInfo = InitCheckInfo.TD_INIT_ERROR_PLAYER_TYPE;
            Logger.error(TAG, initCheckInfo.toString());
            sendMessage(AUTH_INIT_ON_ERROR, initPlayerCallback,
                    new ThunderResponse(ThunderResponseCode.RESPONSE_TYPE_LOCAL, initCheckInfo.getCode(),
                            initCheckInfo.getMessage()));
            return false;
        }


        // A call made while a run is pending is answered with TD_INIT_ING through the handler and
        // returns false, leaving the pending run alone.
        if(authState == AUTH_STATE.INIT_ING){
            Logger.d("Player is doing auth init now");
            InitCheckInfo checkInfo  = InitCheckInfo.TD_INIT_ING;
            sendMessage(AUTH_INIT_ON_ERROR, initPlayerCallback,
                    new ThunderResponse(ThunderResponseCode.RESPONSE_TYPE_LOCAL,checkInfo.getCode(),
                            checkInfo.getMessage()));
            return false;
        }
        authState = AUTH_STATE.INIT_ING;

        // Uses the same PlayerAuthUtils flag that forces backup playback in createPlayer.
        boolean isDisableShowOperateCode = PlayerAuthUtils.isDisabled();
        OperateCodeManager.setDisabled(isDisableShowOperateCode);

        initTVDisplayManager();
        ThunderAuth.getInstance().setDeviceSn(deviceSN);
        // The configure result is checked only when ThunderAuth reports that it needs
        // configuration. Otherwise authentication starts whatever configure returned.
        ConfigInfo ctr = ThunderAuth.getInstance().configure(mContext);
        SongDownloader.getInstance().loadConfig(mContext);
        if (ThunderAuth.getInstance().needsConfig()) {
            if (ctr == ConfigInfo.TD_AUTH_CONFIG_SUCCESS) {
                OperateCodeConfig.getInstance().setOemType(ThunderAuth.getInstance().getOemType());
                playerAuthInit(initPlayerCallback, false);
            } else {
                // State goes back to INIT_END, so a later initPlayer is not rejected as already in
                // progress.
                authState = AUTH_STATE.INIT_END;

                // 配置sdk失败
                Logger.error(TAG, ctr.toString());
                sendMessage(AUTH_INIT_ON_ERROR, initPlayerCallback,
                        new ThunderResponse(ThunderResponseCode.RESPONSE_TYPE_LOCAL, ctr.code(),
                                ctr.message()));
            }
        } else {
            playerAuthInit(initPlayerCallback, false);
        }
        return true;
    }

    /**
     * Drops the message with a log entry when either the callback or the handler is missing, so no
     * InitPlayerCallback method runs in that case.
     */
    private void sendMessage(int msg, InitPlayerCallback initPlayerCallback, ThunderResponse response) {
        if (initPlayerCallback == null || mHandler == null) {
            Logger.error("sendMessage initPlayerCallback=" + initPlayerCallback + "....mHandler=" + mHandler);
            return;
        }
        mHandler.sendMessage(msg, initPlayerCallback, response);
    }

    /**
     * 鉴权初始化
     */
    private synchronized void playerAuthInit(final InitPlayerCallback initPlayerCallback, final boolean isReInit) {
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // ThunderAuth.init receives this 256-byte buffer, and its trimmed text is
                    // logged when authentication fails.
                    byte[] auth_str = new byte[256];
                    ThunderResponse initResponse = ThunderAuth.getInstance().init(auth_str, isReInit);
                    boolean localOk = ThunderResponseCode.compareThunderResponse(initResponse, ThunderResponseCode.LOCAL_OK);
                    // Set before any result is sent, so a callback that retries at once is not
                    // rejected as INIT_ING.
                    authState = AUTH_STATE.INIT_END;
                    Logger.info(TAG, "playerAuthInit  reInit= " + isReInit + "....isLocalOk=" + localOk);

                    if (localOk) {
                        SnStatus.getInstance().setSnDisable(false);
                        if (isReInit) {
                            sendMessage(AUTH_RE_INIT_COMPLETE, initPlayerCallback, null);
                        } else {
                            hadInited = true;
                            sendMessage(AUTH_INIT_COMPLETE, initPlayerCallback, null);
                        }
                        uploadInitStatus();
                    } else {
                        //鉴权失败，还原之前的配置
                        if (isReInit) {
                            rollBackConfig();
                        } else {
                            hadInited = false;
                        }
                        Logger.error("check auth error:" + new String(auth_str).trim());
                        sendMessage(AUTH_INIT_ON_ERROR, initPlayerCallback, initResponse);
                    }
                    // After a failed re-init, hadInited keeps its earlier true value, so this gate
                    // then depends only on checkAuth and supportsQr.
                    if (!hadInited || !checkAuth() || !showPhoneController()) {
                        if (!hadInited){
                            Logger.error(" Auth INIT END ,but init fail");
                        }
                        if (!showPhoneController()){
                            Logger.info(TAG," Auth INIT END ,Phone Controller did not need show");
                        }
                        return;
                    }
                    OperateCodeConfig.getInstance().setOemType(ThunderAuth.getInstance().getOemType());

                    // Uses the VodCallback stored by initPlayer, which initPlayer guarantees to be
                    // non-null.
                    VodPlayerManager.getInstance().start(mContext, mVodCallback);

                } catch (Exception e) {
                    e.printStackTrace();
                    // The error is reported only if the exception came before authState was set to
                    // INIT_END. Later exceptions are only printed, because a result may already
                    // have been sent.
                    if (authState == AUTH_STATE.INIT_ING) {
                        authState = AUTH_STATE.INIT_END;
                        InitCheckInfo checkInfo = InitCheckInfo.TD_INIT_FAILED;
                        sendMessage(AUTH_INIT_ON_ERROR, initPlayerCallback,
                                new ThunderResponse(ThunderResponseCode.RESPONSE_TYPE_LOCAL, checkInfo.getCode(),
                                        checkInfo.getMessage()));
                    }
                }
            }
        });
    }

    private boolean showPhoneController(){
    	return ThunderAuth.getInstance().supportsQr();
    }

    //还原之前配置
    private void rollBackConfig() {
        ThunderAuth.getInstance().restoreDeviceSn();
        ThunderAuth.getInstance().configure(mContext);
    }

    /**
     * Needs an earlier successful first initialization and no pending run. These checks and a
     * configuration failure call initPlayerCallback directly on the caller's thread, while success
     * arrives through AuthEventHandler as reInitComplete.
     */
    public void reInitPlayer(String deviceSN,final InitPlayerCallback initPlayerCallback) {
        if (!hadInited) {
            Logger.error("The last authentication result was false");
            InitCheckInfo checkInfo = InitCheckInfo.TD_INIT_FAILED;
            initPlayerCallback.onError(ThunderResponseCode.RESPONSE_TYPE_LOCAL, checkInfo.getCode(),
                    checkInfo.getMessage());
            return;
        }
        if(authState == AUTH_STATE.INIT_ING){
            Logger.d("Player is doing auth init now");
            InitCheckInfo checkInfo  = InitCheckInfo.TD_INIT_ING;
            initPlayerCallback.onError(ThunderResponseCode.RESPONSE_TYPE_LOCAL,checkInfo.getCode(),
                    checkInfo.getMessage());
            return;
        }
        authState = AUTH_STATE.INIT_ING;
        // The new SN is applied before configure. If configuration fails, rollBackConfig restores
        // the old SN before the error is reported.
        ThunderAuth.getInstance().updateDeviceSn(deviceSN);
        ConfigInfo ctr = ThunderAuth.getInstance().configure(mContext);
        if (ThunderAuth.getInstance().needsConfig()) {
            if (ctr == ConfigInfo.TD_AUTH_CONFIG_SUCCESS) {
                playerAuthInit(initPlayerCallback, true);
            } else {
                rollBackConfig();
                authState = AUTH_STATE.INIT_END;
                initPlayerCallback.onError(ThunderResponseCode.RESPONSE_TYPE_LOCAL, ctr.code(), ctr.message());
            }
        } else {
            playerAuthInit(initPlayerCallback, true);
        }
    }

    public boolean isScreenCast() {
        return isScreenCast;
    }

    /**
     * For non-HISI types it hides the TV display and QR code, switches the operate-code output to
     * VGA, replays the cached VGA geometry to listeners and returns 0. For HISI the same steps run
     * only on API 21 and above, and DualAudioPlayer.startCast supplies the result.
     */
    public int startScreenCast() {
        if(currentPlayerType != PLAYER_HISI) {
            hideDisplay();
            OperateCodeConfig.getInstance().hideQrCode();
            OperateCodeConfig.getInstance().setQrCodeEnabled(false);
            OperateCodeManager.setOutputMode("VGA");
            // Replaying through the shared listener re-stores the same rectangle and notifies
            // every registered listener with the current VGA layout.
            onSurfaceChangeListener.onVGASurfaceChange(rectVGA.left, rectVGA.top, rectVGA.width(),
                    rectVGA.height(), isVGAVisible);
            return 0;
        }

        if(Build.VERSION.SDK_INT >= 21) {
            hideDisplay();
            OperateCodeConfig.getInstance().hideQrCode();
            OperateCodeConfig.getInstance().setQrCodeEnabled(false);
            OperateCodeManager.setOutputMode("VGA");
            onSurfaceChangeListener.onVGASurfaceChange(rectVGA.left, rectVGA.top, rectVGA.width(),
                    rectVGA.height(), isVGAVisible);
        }
        return DualAudioPlayer.startCast();
    }

    /**
     * Reverses startScreenCast. The QR code is shown again only when ThunderAuth supports QR, and
     * the cached TV geometry is replayed. For HISI below API 21, only DualAudioPlayer.stopCast
     * runs.
     */
    public int stopScreenCast() {
        if(currentPlayerType != PLAYER_HISI) {
            showDisplay();
            OperateCodeConfig.getInstance().setQrCodeEnabled(true);
            if (showPhoneController()) {
                OperateCodeConfig.getInstance().showQrCode();
            } else {
                OperateCodeConfig.getInstance().hideQrCode();
            }
            OperateCodeManager.setOutputMode("TV");
            onSurfaceChangeListener.onTVSurfaceChange(rectTV.left, rectTV.top, rectTV.width(),
                    rectTV.height(), isTVVisible);
            return 0;
        }

        if(Build.VERSION.SDK_INT >= 21) {
            showDisplay();
            OperateCodeConfig.getInstance().setQrCodeEnabled(true);
            if (showPhoneController()) {
                OperateCodeConfig.getInstance().showQrCode();
            } else {
                OperateCodeConfig.getInstance().hideQrCode();
            }
            OperateCodeManager.setOutputMode("TV");
            onSurfaceChangeListener.onTVSurfaceChange(rectTV.left, rectTV.top, rectTV.width(),
                    rectTV.height(), isTVVisible);
        }
        return DualAudioPlayer.stopCast();
    }

    /**
     * For non-HISI types these DualAudioPlayer calls are skipped and 0 is returned, the same value
     * callers may get from a HISI call.
     */
    public int startScreenCastTVToVga() {
        if (currentPlayerType != PLAYER_HISI) {
            return 0;
        }

        return DualAudioPlayer.startTvToVgaCast();
    }

    public int stopScreenCastTVToVga() {
        if (currentPlayerType != PLAYER_HISI) {
            return 0;
        }

        return DualAudioPlayer.stopTvToVgaCast();
    }

    /**
     * For non-HISI types mute is ignored and 0 is returned.
     */
    public int setHDMIMuted(int mute) {
        if (currentPlayerType != PLAYER_HISI) {
            return 0;
        }

        return DualAudioPlayer.setHdmiMuted(mute);
    }

    /**
     * Has no effect unless the type is HISI. KTVNativeWindow.getInstance is called only for its
     * effect; the returned value is unused.
     */
    public void showDreamLand(String path) {
        if (currentPlayerType == PLAYER_HISI) {
            KTVNativeWindow.getInstance();
            DreamLand.DreamLandManager.getInstance().show(path);
        }
    }

    public void hideDreamLand() {
        if (currentPlayerType == PLAYER_HISI) {
            DreamLand.DreamLandManager.getInstance().hide();
        }
    }

    /**
     * A 0 result can mean a non-HISI player or a bitrate of 0 from DualAudioPlayer.
     */
    public long getBitrate(String path) {
        if (currentPlayerType != PLAYER_HISI) {
            return 0;
        }
        return DualAudioPlayer.getBitrate(path);
    }

    /**
     * As with getBitrate, 0 comes back for every non-HISI player whatever the handle.
     */
    public long getTotalTime(int handle) {
        if (currentPlayerType != PLAYER_HISI) {
            return 0;
        }
        return DualAudioPlayer.getTotalTime(handle);
    }

    /**
     * Logs instead of throwing when initPlayer has not yet created the display manager.
     * showDisplay behaves the same way.
     */
    private void hideDisplay() {
        if (tvDisplayManager == null) {
            Logger.error("Error! Please invoke initPlayer method");
            return;
        }
        tvDisplayManager.hide();
    }

    private void showDisplay() {
        if (tvDisplayManager == null) {
            Logger.error("Error! Please invoke initPlayer method");
            return;
        }
        tvDisplayManager.show();
    }

    /**
     * When OperateCodeConfig reports it is activated, this call and hideQrCode do nothing, whereas
     * the screen-cast methods change the QR code unconditionally.
     */
    public void showQrCode(){
        if(OperateCodeConfig.getInstance().isActivated()){//若激活了，不去处理
            return;
        }
        OperateCodeConfig.getInstance().showQrCode();
    }

    public void hideQrCode(){
        if(OperateCodeConfig.getInstance().isActivated()){//若激活了，不去处理
            return;
        }
        OperateCodeConfig.getInstance().hideQrCode();
    }

    /**
     * 显示遥控屏
     */
    public void showDisplayOnForeground(){
        if (mContext == null) return;
        if (!isForeground(mContext)) return;
        OperateCodeConfig.getInstance().showQrCode();
    }

    /**
     * 隐藏遥控屏
     */
    public void hideDisplayOnBackground(){
        // Hides the QR code only when the app is not in the foreground; before initPlayer stores a
        // context, nothing happens.
        if (mContext == null) return;
        if (isForeground(mContext)) return;
        OperateCodeConfig.getInstance().hideQrCode();
    }

    /**
     * Only the process whose name equals the package name counts. Other processes of the same app,
     * with suffixed names, never make this return true.
     */
    private boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo app : processInfo) {
            if (app.processName.equals(context.getPackageName())) {
                if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs only after a successful authentication run. It sends identifiers from ThunderAuth, the
     * SDK version and the player type, reports status 0, then sets up ErrorReporter with device
     * and Android IDs.
     */
    private void uploadInitStatus(){
        InitStatusUploader.getInstance().upload(mContext,getSrcType(),getKtvID(),
                Config.getVersionName(),
                Config.getVersionCode(),currentPlayerType);
        InitStatusUploader.getInstance().uploadStatus(0);
        ErrorReporter.getInstance().init(mContext, getSrcType(), getKtvID(),
                Config.getVersionName(),
                Config.getVersionCode(),currentPlayerType,DeviceIdentifier.getDeviceId(mContext), DeviceUtils.getAndroidId(mContext));
    }

    /**
     * Static, so it holds no reference to the factory. It runs on the AuthInitThread looper:
     * msg.obj carries the callback, and the Bundle carries the response fields for errors.
     */
    private static class AuthEventHandler extends Handler {

        public AuthEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message carries a callback, because sendMessage below returns early when the
            // callback is null.
            InitPlayerCallback initPlayerCallback = (InitPlayerCallback) msg.obj;
            switch (msg.what) {
                case AUTH_INIT_COMPLETE://初始化完成
                    Log.d(TAG, "AUTH_INIT_COMPLETE");
                    initPlayerCallback.onComplete();
                    break;
                case AUTH_RE_INIT_COMPLETE://重新初始化完成
                    Log.d(TAG, "AUTH_RE_INIT_COMPLETE");
                    initPlayerCallback.reInitComplete();
                    break;
                case AUTH_INIT_ON_ERROR:
                    Log.d(TAG, "AUTH_INIT_ON_ERROR");
                    // Message.getData gives an empty Bundle when none was set. An error sent
                    // without a response would therefore report 0, 0 and a null message.
                    Bundle bundle = msg.getData();
                    initPlayerCallback.onError(bundle.getInt("responseType"),
                            bundle.getInt("responseCode"),
                            bundle.getString("responseMsg"));
                    break;
            }
        }

        /**
         * Takes a Message from Android's pool. A Bundle is attached only for a non-null response,
         * so the two complete messages carry no data.
         */
        public void sendMessage(int msgId, InitPlayerCallback callback, ThunderResponse response) {
            if (callback == null) {
                return;
            }
            Message msg = Message.obtain();
            msg.what = msgId;
            msg.obj = callback;
            if (response != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("responseType", response.getResponseType());
                bundle.putInt("responseCode", response.getResponseCode());
                bundle.putString("responseMsg", response.getResponseMsg());
                msg.setData(bundle);
            }
            sendMessage(msg);
        }
    }
}
