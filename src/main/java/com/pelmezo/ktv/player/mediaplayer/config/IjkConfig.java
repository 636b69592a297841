/*
 * Keeps software-volume settings and forwards other tuning switches straight to static
 * IjkPlayerWrapper and VideoGLView calls. The three flags and the dB range are only stored here
 * and read back through getters, and setters that return this can be chained. Defaults are a range
 * from -6 to -40 dB with a step of 0.34, CPU optimization on and both PCM volume modes off.
 */
package com.pelmezo.ktv.player.mediaplayer.config;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.VideoGLView;
import com.pelmezo.ktv.IjkPlayerWrapper;

public class IjkConfig {
    private boolean isCPUOptimize = true;
    private boolean changeVolByPcm = false;
    /**
     * The customized PCM mode can be turned on only while changeVolByPcm is false.
     */
    private boolean mCustomizationVolByPcm = false;

    private int maxDb = -6;
    private int minDb = -40;
    private float stepDb = 0.34f;

    public int getMaxDb() {
        return maxDb;
    }

    public int getMinDb() {
        return minDb;
    }

    public float getStepDb() {
        return stepDb;
    }

    public boolean isCPUOptimize() {
        return isCPUOptimize;
    }

    public boolean isChangeVolByPcm() {
        return changeVolByPcm;
    }

    public boolean isCustomizationVolByPcm() {
        return mCustomizationVolByPcm;
    }

    /**
     * 设置音频解码输出的最大大小
     * @param maxSampleSize 最大大小
     */
    public void setAudioDecodeSampleSize(int maxSampleSize) {
        IjkPlayerWrapper.setAudioSampleSize(maxSampleSize);
    }

    /**
     * 默认为true
     */
    public IjkConfig setCPUOptimize(boolean cpuOptimize) {
        isCPUOptimize = cpuOptimize;
        return this;
    }

    /**
     * 设置为true表示音量调节由软件层来调节
     * 默认false,由硬件调节
     */
    public IjkConfig setChangeVolByPcm(boolean changeVolByPcm) {
        this.changeVolByPcm = changeVolByPcm;
        return this;
    }

    /**
     * 设置是否开启视频渲染时间检查日志
     *
     * @param enable true 开启检查，false 关闭检查
     */
    public void setCheckDrawTime(boolean enable) {
        VideoGLView.setTimeStatsEnabled(enable);
    }

    /**
     * 设置软件音量调节范围，已调用 setChangeVolByPcm 开启时不生效
     * @param changeVolByPcm 是否使用软件音量调节 false = 使用硬件调节
     * @param minDb 最小音量 db 值
     */
    public void setCustomizationVolByPcm(boolean changeVolByPcm, int minDb) {
        // The whole call, minDb included, is rejected and only logged once full PCM volume control
        // is on, so it must come before setChangeVolByPcm(true).
        if (this.changeVolByPcm) {
            Logger.error("setCustomizationVolByPcm onError changeVolByPcm " + this.changeVolByPcm);
            return;
        }
        this.minDb = minDb;
        this.mCustomizationVolByPcm = changeVolByPcm;
    }


    /**
     * @param enable true（开启） | false（关闭）
     */
    public void setEnableAccurateSeek(boolean enable) {
        IjkPlayerWrapper.setAccurateSeek(enable);
    }

    /**
     * 动态调整日志输出级别
     * @param level 日志级别
     */
    public void setIjkLogLevel(int level) {
        IjkPlayerWrapper.setLogLevel(level);
    }

    public void setMediaCodecSync(boolean enable) {
        IjkPlayerWrapper.setMediaCodecSync(enable);
    }

    /**
     * 设置是否打印平均 FPS 日志
     *
     * @param enable true 开启打印，false 关闭打印
     */
    public void setPrintFPS(boolean enable) {
        VideoGLView.setFpsLogEnabled(enable);
    }


    /**
     * 设置为true表示音量调节由软件层来调节
     * 默认false,由硬件调节
     */
    public IjkConfig setChangeVolByPcm(boolean changeVolByPcm, int maxDb, int minDb, float stepDb) {
        // Unlike the one-argument overload, this also replaces maxDb, minDb and stepDb; it does
        // not check the customization flag, so calling it after setCustomizationVolByPcm(true,
        // ...) leaves both flags true.
        this.changeVolByPcm = changeVolByPcm;
        this.maxDb = maxDb;
        this.minDb = minDb;
        this.stepDb = stepDb;
        return this;
    }

}
