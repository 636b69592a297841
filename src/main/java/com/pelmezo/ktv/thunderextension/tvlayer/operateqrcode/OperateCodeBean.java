/*
 * Holds one operation QR entry as read from JSON: a background image name and its position, a QR
 * code address with position and size, a display duration, an issue count, a static_pic value and
 * a scale. The fields are public and are also exposed through getters and setters named after the
 * snake_case JSON keys, and unknown keys are ignored during parsing.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.operateqrcode;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class OperateCodeBean implements Serializable {

    /**
     * Background image name; null when the JSON omits it.
     */
    public String bg_url;//背景图名称
    public int bg_posx;//在页面中显示的背景图x轴
    public int bg_posy;//在页面中显示的背景图y轴
    public int qr_posx;//二维码图片在页面中显示的x轴
    public int qr_posy;//二维码图片在页面中显示的y轴
    public String qr_url;//二维码地址
    public int qr_height;//二维码高度
    public int qr_width;//二维码宽度
    /**
     * Display duration; defaults to 0 when absent.
     */
    public int showTime;//广告显示时长
    public int show_times;//下发次数
    public int static_pic;
    /**
     * The only field without a getter or setter; Jackson binds it through the public field.
     */
    public float scale;
    /**
     * Accessor names keep the underscores, so the bean property Jackson derives, for example
     * bg_posx from getBg_posx, matches the public field and the JSON key.
     */
    public int getBg_posx() {
        return bg_posx;
    }

    public int getBg_posy() {
        return bg_posy;
    }

    public String getBg_url() {
        return bg_url;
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

    public int getShow_times() {
        return show_times;
    }

    public int getStatic_pic() {
        return static_pic;
    }

    public void setBg_posx(int bg_posx) {
        this.bg_posx = bg_posx;
    }

    public void setBg_posy(int bg_posy) {
        this.bg_posy = bg_posy;
    }

    public void setBg_url(String bg_url) {
        this.bg_url = bg_url;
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

    public void setShow_times(int show_times) {
        this.show_times = show_times;
    }

    public void setStatic_pic(int static_pic) {
        this.static_pic = static_pic;
    }
}
