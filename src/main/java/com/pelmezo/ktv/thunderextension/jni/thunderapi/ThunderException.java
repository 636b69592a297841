package com.pelmezo.ktv.thunderextension.jni.thunderapi;

/**
 * 本地库错误: 错误码和描述
 */
public class ThunderException extends Exception {
    public ThunderException(int code, String message) {
        super(code + ": " + message);
    }
}
