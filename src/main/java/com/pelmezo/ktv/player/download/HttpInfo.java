/*
 * Code and message pair bound from JSON, where unknown properties are skipped instead of failing.
 */
package com.pelmezo.ktv.player.download;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class HttpInfo {
    public int code;
    public String msg;
}
