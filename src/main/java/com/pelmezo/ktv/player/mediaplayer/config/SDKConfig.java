/*
 * Collects network and playback settings for the SDK. Curl DNS servers are kept as a trimmed,
 * ordered list of at most ten, and each change rebuilds or resets a comma-joined string and a
 * configured flag read through getCurlDnsAddress and isConfigDns. Proxy and timeout are only
 * stored, while cache size, channel mode, device type, debug drawing, HTTP timeouts, log level and
 * volume table go straight to static methods of other classes, with setters returning this for
 * chaining.
 */
package com.pelmezo.ktv.player.mediaplayer.config;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.VideoGLView;
import com.pelmezo.ktv.MemCacheDataSource;
import com.pelmezo.ktv.player.helper.DeviceIdentifier;
import com.pelmezo.ktv.PlayerBackend;
import com.pelmezo.ktv.thunderijkplayer.mediaplayer.ThunderMediaPlayer;
import com.pelmezo.ktv.thunderjni.media.KtvPlayer;

import java.util.ArrayList;
import java.util.List;

import http.HttpTimeoutConfig;

public class SDKConfig {
    private static final String TAG = "SDKConfig";
    /**
     * Enforced by addCurlDnsServer and both setCurlDnsServers overloads; setCurlDnsAddress stores
     * a single entry.
     */
    private static final int MAX_DNS_COUNT = 10;

    private String httpProxy = null;
    private int curlTimeout = 5;
    private String dnsAddress = null;
    private boolean configDns = false;
    /**
     * Source for dnsAddress and configDns, which must be refreshed after every change to it.
     */
    private List<String> dnsList = new ArrayList<>();

    /**
     * Example: list [a, b] becomes "a,b" with configDns true, and an empty list yields null and
     * false.
     */
    private void updateDnsAddressFromList() {
        if (dnsList.isEmpty()) {
            dnsAddress = null;
            configDns = false;
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < dnsList.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(dnsList.get(i));
        }
        dnsAddress = sb.toString();
        configDns = true;
    }

    /**
     * 添加一个DNS服务器
     * @param dns DNS服务器IP地址，如 "8.8.8.8"
     * @return this
     */
    public SDKConfig addCurlDnsServer(String dns) {
        // Null or blank input is ignored, and a full list rejects even a duplicate, with only a
        // warning.
        if (dns != null && !dns.trim().isEmpty()) {
            if (dnsList.size() >= MAX_DNS_COUNT) {
                Logger.warn(TAG, "DNS服务器数量已达到最大限制(" + MAX_DNS_COUNT + ")，无法添加更多");
                return this;
            }
            String trimmedDns = dns.trim();
            // Duplicates are compared exactly after trimming and skipped silently, so the derived
            // string is rebuilt only when the list grows.
            if (!dnsList.contains(trimmedDns)) {
                dnsList.add(trimmedDns);
                updateDnsAddressFromList();
            }
        }
        return this;
    }

    /**
     * 清空所有DNS服务器配置
     * @return this
     */
    public SDKConfig clearCurlDnsServers() {
        dnsList.clear();
        dnsAddress = null;
        configDns = false;
        return this;
    }

    /**
     * 获取用于curl的DNS地址（逗号分隔的IP列表）
     * @return DNS地址字符串，如果未配置则返回null
     */
    public String getCurlDnsAddress() {
        return dnsAddress;
    }

    /**
     * 获取所有配置的DNS服务器列表
     * @return DNS服务器列表（副本）
     */
    public List<String> getCurlDnsServers() {
        // A new list is returned, so callers cannot change dnsList without the derived fields
        // being refreshed.
        return new ArrayList<>(dnsList);
    }

    public int getCurlTimeout() {
        return curlTimeout;
    }

    /**
     * 获取已配置的DNS服务器数量
     * @return DNS服务器数量
     */
    public int getDnsServerCount() {
        return dnsList.size();
    }

    public String getHttpProxy() {
        return httpProxy;
    }

    public boolean isConfigDns() {
        return configDns;
    }

    /**
     * The same mode goes to both ThunderMediaPlayer and KtvPlayer; the constants below cover -1
     * through 3, but no value is checked.
     */
    public void setAudioFixedChannelMode(int channelMode) {
        ThunderMediaPlayer.setAudioFixedChannelMode(channelMode);
        KtvPlayer.setAudioFixedChannelMode(channelMode);
    }

    public static final int AUDIO_CHANNEL_MODE_NONE = -1;  // 关闭固定功能
    public static final int AUDIO_CHANNEL_MODE_STEREO = 0;  // 立体声
    public static final int AUDIO_CHANNEL_MODE_LEFT = 1;    // 固定左声道
    public static final int AUDIO_CHANNEL_MODE_RIGHT = 2;   // 固定右声道
    public static final int AUDIO_CHANNEL_MODE_STEREO_MIX = 3;    // 固定左右声道混音

    /**
     * 设置缓存大小
     *
     * @param cacheSize 缓存大小
     */
    public SDKConfig setCacheLength(int cacheSize) {
        // The one size goes to both MemCacheDataSource and KtvPlayer's HTTP cache.
        MemCacheDataSource.setCacheSize(cacheSize);
        KtvPlayer.setHttpMaxCacheSize(cacheSize);
        return this;
    }

    /**
     * 设置单个DNS服务器地址
     * @param dns DNS服务器IP地址，如 "8.8.8.8"
     * @return this
     */
    public SDKConfig setCurlDnsAddress(String dns) {
        // Replaces the list with one trimmed entry; null or blank input keeps the previous list,
        // unlike setCurlDnsServers, which clears first.
        if (dns != null && !dns.trim().isEmpty()) {
            dnsList.clear();
            dnsList.add(dns.trim());
            updateDnsAddressFromList();
        }
        return this;
    }

    /**
     * 设置DNS服务器列表
     * @param dnsServers DNS服务器IP地址列表，如 "8.8.8.8", "8.8.4.4"
     *                   最多支持{@link #MAX_DNS_COUNT}个服务器
     * @return this
     */
    public SDKConfig setCurlDnsServers(String... dnsServers) {
        // Clearing first means a null or all-blank argument removes every server. Blank entries
        // are skipped without counting, duplicates are kept, and eleven valid entries keep the
        // first ten with one warning.
        dnsList.clear();
        if (dnsServers != null) {
            for (String dns : dnsServers) {
                if (dns != null && !dns.trim().isEmpty()) {
                    if (dnsList.size() >= MAX_DNS_COUNT) {
                        Logger.warn(TAG, "DNS服务器数量超过最大限制(" + MAX_DNS_COUNT + ")，只使用前" + MAX_DNS_COUNT + "个");
                        break;
                    }
                    dnsList.add(dns.trim());
                }
            }
        }
        updateDnsAddressFromList();
        return this;
    }

    /**
     * 设置DNS服务器列表
     * @param dnsServers DNS服务器IP地址列表
     * @return this
     */
    public SDKConfig setCurlDnsServers(List<String> dnsServers) {
        // Same rules as the varargs overload, applied to a List.
        dnsList.clear();
        if (dnsServers != null) {
            for (String dns : dnsServers) {
                if (dns != null && !dns.trim().isEmpty()) {
                    if (dnsList.size() >= MAX_DNS_COUNT) {
                        Logger.warn(TAG, "DNS服务器数量超过最大限制(" + MAX_DNS_COUNT + ")，只使用前" + MAX_DNS_COUNT + "个");
                        break;
                    }
                    dnsList.add(dns.trim());
                }
            }
        }
        updateDnsAddressFromList();
        return this;
    }

    /**
     * Stored without any range check and read back through getCurlTimeout.
     */
    public SDKConfig setCurlTimeOut(int timeOut) {
        this.curlTimeout = timeOut;
        return this;
    }

    /**
     * 强制设置当前设备类型
     */
    public SDKConfig setDeviceType(int deviceType) {
        DeviceIdentifier.setCurrentType(deviceType);
        return this;
    }

    /**
     * 绘制p_buffer
     */
    public SDKConfig setDrawPBuffer(boolean draw) {
        VideoGLView.setDebugFlag(draw);
        return this;
    }

    /**
     * @param httpProxy 代理
     * @return this
     */
    public SDKConfig setHttpProxy(String httpProxy) {
        this.httpProxy = httpProxy;
        return this;
    }

    /**
     * 设置HTTP超时配置
     *
     * @param connectTimeout 连接超时时间
     * @param readTimeout    读取超时时间
     * @param writeTimeout   写入超时时间
     * @return this
     */
    public SDKConfig setHttpTimeout(int connectTimeout, int readTimeout, int writeTimeout) {
        // All three values go to the object returned by HttpTimeoutConfig.getInstance().
        HttpTimeoutConfig.getInstance().setConnectTimeout(connectTimeout);
        HttpTimeoutConfig.getInstance().setReadTimeout(readTimeout);
        HttpTimeoutConfig.getInstance().setWriteTimeout(writeTimeout);
        return this;
    }

    /**
     * 设置日志级别
     *
     * @param logLevel 日志级别
     */
    public SDKConfig setLogLevel(int logLevel) {
        Logger.setLogLevel(logLevel);
        return this;
    }

    /**
     * 设置音量映射配置表
     *
     * @param volumeConfigTable 音量映射表，各级别对应的dB值
     * @return this
     */
    public SDKConfig setVolumeConfigTable(float[] volumeConfigTable) {
        PlayerBackend.setVolumeTable(volumeConfigTable);
        return this;
    }
}
