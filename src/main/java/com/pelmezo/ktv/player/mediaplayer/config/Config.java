/*
 * Static holder for one shared IjkConfig, HiConfig and SDKConfig, each created when the class
 * loads, plus fixed version values.
 */
package com.pelmezo.ktv.player.mediaplayer.config;

public class Config {

    private static IjkConfig ijkConfig = new IjkConfig();
    private static HiConfig hiConfig = new HiConfig();
    private static SDKConfig sdkConfig = new SDKConfig();

    /**
     * 设置播放器类型
     *
     * @param playerType 1 HiPlayer
     */
    public static void setPlayerType(int playerType) {
        // Stored in HiConfig, whose passthrough and IP setters act only when this value is 1.
        hiConfig.setCurrentPlayerType(playerType);
    }


    public static HiConfig getHiConfig() {
        return hiConfig;
    }

    public static IjkConfig getIjkConfig() {
        return ijkConfig;
    }

    public static SDKConfig getSdkConfig() {
        return sdkConfig;
    }

    /**
     * 获取VersionCode
     */
    public static int getVersionCode() {
        return 6;
    }

    public static String getVersionName() {
        return "6.100.5.11191918";
    }

}
