/*
 * Checked exception whose code and message HttpServer passes to ApiHandler.putError.
 */
package com.pelmezo.ktv.player.httpd;

public class ApiException extends Exception {
    final int code;
	final String message;

	public ApiException(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
