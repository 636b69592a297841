/*
 * Stands in for ThunderAuth's natives (the player SDK's licence, in the maker's library, which we cannot have).
 * The licence always refuses: init answers "auth failed", every check (auth, auth cache, QR, download) answers
 * false, the download-data request and order calls fail; configuration itself is accepted and asked for. No data,
 * setting or call makes it pass.
 */
package com.pelmezo.ktv.player.mediaplayer.video;

import com.pelmezo.android.stb.util.interfaces.DownloadListener;
import com.pelmezo.ktv.common.biz.bean.ThunderResponse;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ThunderAuth.class)
public class ShadowThunderAuth {

    @Implementation
    protected static ThunderResponse nativeInit(byte[] bytes, boolean needInit) {
        return new ThunderResponse(ThunderResponse.ThunderResponseCode.RESPONSE_TYPE_LOCAL,
                ThunderResponse.ThunderResponseCode.CODE_ERR_INIT_AUTH_FAILED, "auth failed");
    }

    @Implementation
    protected static boolean nativeConfig(boolean debug, String serverAddr, boolean configDns, String dns,
                                          String appId, String appKey, String deviceIdentity, String tokenPath,
                                          String deviceSn, String versionName, int connectTimeout, String proxy,
                                          boolean useProxy, boolean forceVerifySsl, String certPath) {
        return true;
    }

    @Implementation
    protected static boolean nativeCheckNeedConfig() {
        return true;
    }

    @Implementation
    protected static boolean nativeCheckAuth() {
        return false;
    }

    @Implementation
    protected static boolean nativeCheckAuthCache() {
        return false;
    }

    @Implementation
    protected static boolean nativeSupportQr(String appId) {
        return false;
    }

    @Implementation
    protected static boolean nativeWithDownload() {
        return false;
    }

    @Implementation
    protected int nativeGetDownloadData(SongDownloader downloader, DownloadListener callback, String uid, String json,
                                        boolean isAbnormal, byte[] res) {
        return -1;
    }

    @Implementation
    protected static boolean nativePlayLog(String clickid, String extjson, long startpos, long avgSpeed,
                                           int curPlayType, long precachesize, String isNetError) {
        return false;
    }

    @Implementation
    protected static int nativeAddOrder(String dispatchOrder, byte[] rechatOrder) {
        return -1;
    }

    @Implementation
    protected static Object[] nativeSearchOrder(int[] cmd) {
        return null;
    }

    @Implementation
    protected static String nativeGetKtvID() {
        return "";
    }

    @Implementation
    protected static String nativeGetOemType() {
        return "";
    }

    @Implementation
    protected static String nativeGetSrcType() {
        return "";
    }

    @Implementation
    protected static String nativeGetUploadId() {
        return "";
    }

    @Implementation
    protected static String nativeGetVersion() {
        return "stand-in";
    }
}
