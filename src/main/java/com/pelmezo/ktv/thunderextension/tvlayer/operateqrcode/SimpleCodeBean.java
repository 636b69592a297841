/*
 * Serializable holder for the simple QR code's URL, position and size;
 * OperateCodeManager.buildSimpleCodeBean fills it and SimpleCodeDisplayItem draws it, and Jackson
 * skips unknown JSON properties when reading it.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.operateqrcode;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 简易二维码参数
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SimpleCodeBean implements Serializable {
    /**
     * Sizes and positions are in pixels; buildSimpleCodeBean sets width and height to the same
     * value.
     */
    public int qr_height;
    public int qr_posx;
    public int qr_posy;
    public String qr_url;
    public int qr_width;
    /**
     * buildSimpleCodeBean sets neither showTime nor scale, so both keep their default of zero
     * there.
     */
    public int showTime;
    public float scale;

    public SimpleCodeBean() {
    }

    public int getQr_height() {
        return qr_height;
    }

    public int getQr_posx() {
        return qr_posx;
    }

    public int getQr_posy() {
        return qr_posy;
    }

    public String getQr_url() {
        return qr_url;
    }

    public int getQr_width() {
        return qr_width;
    }

    public int getShowTime() {
        return showTime;
    }

    public void setQr_height(int qr_height) {
        this.qr_height = qr_height;
    }

    public void setQr_posx(int qr_posx) {
        this.qr_posx = qr_posx;
    }

    public void setQr_posy(int qr_posy) {
        this.qr_posy = qr_posy;
    }

    public void setQr_url(String qr_url) {
        this.qr_url = qr_url;
    }

    public void setQr_width(int qr_width) {
        this.qr_width = qr_width;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }
}
