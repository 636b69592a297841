package com.pelmezo.ktv.player.download;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class OrderResultInfo {
    public int code;
    public String msg;
}
