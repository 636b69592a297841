/*
 * Converts text to and from the byte arrays used by native code: GBK encoding for outgoing
 * strings, and decoding of arrays whose length a native helper measures.
 */
package com.pelmezo.ktv.thunderjni.thunderapi;

import java.io.UnsupportedEncodingException;

public class TDStringHelper {

    private native static int TDGetCStringLength(byte[] array);

    private native static String TDGetVisibleUnicodeString(byte[] array, int offset);

    public static byte[] toGbkBytes(String s) throws UnsupportedEncodingException {
        if (s != null) {
            return s.getBytes("GBK");
        } else {
            return null;
        }
    }

    public static String fromCBytes(byte[] array) {
        // Only the first len bytes are decoded, using the platform default charset.
        int len = TDGetCStringLength(array);
        return new String(array, 0, len);
    }

    public static String toVisibleUnicodeString(byte[] array, int offset) {
        return TDGetVisibleUnicodeString(array, offset);
    }

    public static String fromCBytesWithCharset(byte[] array, String charsetName)
            throws UnsupportedEncodingException {
        int len = TDGetCStringLength(array);
        return new String(array, 0, len, charsetName);
    }

}
