/*
 * Loads the handwrite native library and exposes its native candidate lookup for input codes.
 */
package com.pelmezo.ktv.thunderjni.thunderapi;

public class TDHandInput {
	static {
        System.loadLibrary("handwrite");
    }
	
	public native byte[] getHandInputCandidates(char[] InCodes,int num);
}
