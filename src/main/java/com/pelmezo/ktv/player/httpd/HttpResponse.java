/*
 * Enumerates reply status codes with messages: zero for OK and a distinct negative value for each
 * error kind, read through the public code and msg fields.
 */
package com.pelmezo.ktv.player.httpd;

/**
 * 返回code错误码
 */
public enum HttpResponse {
    OK(0, "OK"),
    ERROR(-1, "Error"),
    ERR_PARAMETER(-2, "Illegal parameter(s)"),
    ERR_INTERNAL(-3, "Server internal error"),
    ERR_SIGNATURE(-4, "Signature error"),
    ERR_UNSUPPORTED(-5, "Unsupported operation"),
    ;

    final public int code;
    final public String msg;

    private HttpResponse(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

}
