/*
 * Top-level response for the operation QR request: an error code and message, a picture switch
 * interval, a list of offline picture names, a list of OperateCodeBean entries and a touch value.
 * Each public field has a matching getter and setter, and unknown JSON keys are ignored, so extra
 * response fields do not break parsing.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.operateqrcode;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * description: 二维码实体类,响应属性名称
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OperateCodeEntity implements Serializable {

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<OperateCodeBean> getList() {
        return list;
    }

    public List<String> getSource() {
        return source;
    }

    public int getSwitchInterval() {
        return switchInterval;
    }

    public String getTouch() {
        return touch;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public void setList(List<OperateCodeBean> list) {
        this.list = list;
    }

    public void setSource(List<String> source) {
        this.source = source;
    }

    public void setSwitchInterval(int switchInterval) {
        this.switchInterval = switchInterval;
    }

    public void setTouch(String touch) {
        this.touch = touch;
    }

    public int errcode;//错误代码
    public String errmsg;//错误信息
    public int switchInterval;//图片切换时间间隔
    /**
     * Null when the response omits this key, so callers must check before iterating.
     */
    public List<String> source;// 播放离线图片列表
    /**
     * Entries to show; like source, this is null rather than empty when the key is absent.
     */
    public List<OperateCodeBean> list;
    public String touch;
}
