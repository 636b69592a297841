/*
 * Holds process-wide settings for the operation QR code feature and forwards show, hide, URL and
 * listener requests to one lazily created OperateCodeManager. The OEM and SDK values set here are
 * read back by the manager when it builds its request URL, and showWhenReady decides whether
 * fetched data is shown at once. init must run before the first call that creates the manager,
 * because the manager keeps the context it was built with and later reads package info through it.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.operateqrcode;

import android.content.Context;

public class OperateCodeConfig {

    private String oemInfo = "";
    private String oemType = "unknown";
    private int sdkVersion = 1;
    private String sdkVn = "unknown";
    private boolean showWhenReady = false;
    private boolean activated = false;

    private OperateCodeConfig(){}

    public static OperateCodeConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder class idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialisation yields a single instance.
     */
    private static class InstanceHolder {
        private static final OperateCodeConfig INSTANCE = new OperateCodeConfig();
    }

    /**
     * Created on first use by whichever of hideQrCode, showQrCode, setQrCodeUrl or
     * setUpdateListener runs first, with the context current at that moment; a later init does not
     * reach a manager that already exists.
     */
    private OperateCodeManager manager;

    private Context context;


    /**
     * oemType
     * @param oemType oemType
     */
    public void setOemType(String oemType) {
        this.oemType = oemType;
    }

    public String getOemType() {
        return oemType;
    }

    /**
     * 设置sdk版本
     * @param sdkVersion sdk版本号
     */
    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }

    public String getSdkVn() {
        return sdkVn;
    }

    /**
     * 设置sdk版本名
     * @param sdkVn sdk版本名
     */
    public void setSdkVn(String sdkVn) {
        this.sdkVn = sdkVn;
    }

    /**
     * 主动隐藏二维码
     */
    public synchronized void hideQrCode(){
        if (null == manager) {
            manager = new OperateCodeManager(context);
        }

        manager.hideCode();
    }

    public boolean isShowWhenReady() {
        return showWhenReady;
    }

    /**
     * 准备好后立即显示
     * @param showWhenReady
     */
    public void setQrCodeEnabled(boolean showWhenReady) {
        // Read by the message handler after each fetch result to decide whether to show the code
        // immediately.
        this.showWhenReady = showWhenReady;
    }

    /**
     * 主动显示二维码，可多次调用
     */
    public synchronized void showQrCode(){
        if (null == manager) {
            manager = new OperateCodeManager(context);
        }

        manager.showCode();
    }

    public void init(Context context) {
        this.context = context;
    }

    /**
     * 已激活时不再显示运营二维码
     */
    public boolean isActivated() {
        return activated;
    }

    /**
     * 外部给的简易二维码地址
     */
    public synchronized void setQrCodeUrl(String url) {
        if (null == manager) {
            manager = new OperateCodeManager(context);
        }

        // Only the simple-code URL is stored; it is replaced when fetched data arrives, by the
        // first entry's QR URL.
        manager.simpleCodeUrl = url;
    }

    public String getOemInfo() {
        return oemInfo;
    }

    /**
     * 透传参数
     * @param oemInfo oemInfo
     */
    public void setOemInfo(String oemInfo) {
        this.oemInfo = oemInfo;
    }

    public void setUpdateListener(UpdateListener listener) {
        // Without init, the exception is only printed as a stack trace and the method carries on.
        if (null == context) {
            try {
                throw new Exception("U must init player first!!!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null == manager) {
            manager = new OperateCodeManager(context);
        }

        manager.setUpdateListener(listener);
    }

}
