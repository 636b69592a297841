/*
 * Converts byte buffers to Java strings and back, choosing the character set from a language type
 * or from the high nibble of a media type byte. A global UTF-8 switch overrides the language
 * choice when decoding through the byteToString overloads that take no charset name.
 */
package com.pelmezo.ktv.model;

import com.pelmezo.ktv.thunderjni.thunderapi.TDStringHelper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * 描述:  基类
 */
public class BaseInfo implements Serializable {
    public static final int LanguageType_Chinese = 0;
    public static final int LanguageType_Japanese = 1;
    public static final int LanguageType_Korean = 2;
    public static final int LanguageType_UTF8 = 100;
    private static final String CharsetName_Chinese = "GB18030";
    private static final String CharsetName_Japanese = "SHIFT-JIS";
    private static final String CharsetName_Korean = "KSC5601";
    /**
     * 从4个字节数组中转换为整数,默认低字节在前
     */
    public static int byteArrayToInt(byte[] ucArray, int iOffset) {
        // Little-endian: the four bytes from iOffset become the low to high bytes, and each mask
        // drops the sign extension of its byte. Example: {0x01, 0x02, 0x00, 0x00} gives 0x0201 =
        // 513. Fewer than four bytes from iOffset make the array access throw.
        int iRet = ((ucArray[iOffset++] & 0x000000FF)
                | ((ucArray[iOffset++] << 8) & 0x0000FF00)
                | ((ucArray[iOffset++] << 16) & 0x00FF0000)
                | ((ucArray[iOffset] << 24) & 0xFF000000));

        return iRet;
    }

    /**
     * Shared by every caller; when true, the two byteToString overloads that take no charset name
     * decode through byteToStringNoSet whatever the language type.
     */
    private static boolean useUTF8 = false;

    public static void setUseUTF8(boolean useUTF8) {
        BaseInfo.useUTF8 = useUTF8;
    }

    public static String byteToString(byte[] data) {
        if (useUTF8) {
            return byteToStringNoSet(data);
        } else {
            return byteToStringGBK(data);
        }
    }

    /**
     * With the switch off, language types other than Chinese, Japanese and Korean, including
     * LanguageType_UTF8, return null.
     */
    public static String byteToString(byte[] data, int languageType) {
        if (useUTF8) {
            return byteToString(data);
        } else {
            switch (languageType) {
                case LanguageType_Chinese:
                    return byteToStringGBK(data);
                case LanguageType_Japanese:
                case LanguageType_Korean:
                    return byteToString(data, languageType == LanguageType_Japanese ? CharsetName_Japanese : CharsetName_Korean);
            }

            return null;
        }
    }

    /**
     * Returns null for null or empty input and also when decoding throws; those exceptions are
     * printed, not rethrown.
     */
    private static String byteToStringGBK(byte[] data) {
        String szRetVal = null;

        try {
            if (data != null && data.length != 0)
                szRetVal = TDStringHelper.fromCBytesWithCharset(data, CharsetName_Chinese);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return szRetVal;
    }

    public static String byteToStringNoSet(byte[] data) {
        String szRetVal = null;
        if (data != null && data.length != 0)
            szRetVal = TDStringHelper.fromCBytes(data);
        return szRetVal;
    }

    /**
     * Unlike the GBK path, this does no null or empty check before handing data to TDStringHelper.
     */
    public static String byteToString(byte[] data, String charsetName) {
        String szRetVal = null;

        try {
            szRetVal = TDStringHelper.fromCBytesWithCharset(data, charsetName);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return szRetVal;
    }

    public static String byteToStringByMediaType(byte[] data, byte mediaType) {
        int languageType = getLanguageTypeByMediaType(mediaType);
        return byteToString(data, languageType);
    }

    //按语言类型获取字符串的字节
    public static byte[] getBytesWithLanguageType(String v, int languageType) throws UnsupportedEncodingException {
        // Encoding uses GBK for Chinese, while decoding uses GB18030; any other language type,
        // LanguageType_UTF8 included, also falls back to GBK.
        String charsetName = "GBK";
        switch (languageType) {
            case LanguageType_Chinese:
                charsetName = "GBK";
                break;
            case LanguageType_Japanese:
                charsetName = CharsetName_Japanese;
                break;
            case LanguageType_Korean:
                charsetName = CharsetName_Korean;
                break;
        }
        return v.getBytes(charsetName);
    }

    //按媒体类型获取字符串的字节
    public static byte[] getBytesWithMediaType(String v, byte mediaType) throws UnsupportedEncodingException {
        int languageType = getLanguageTypeByMediaType(mediaType);
        return getBytesWithLanguageType(v, languageType);
    }

    public static byte getLanguageTypeByMediaType(byte mediaType) {
        byte languageType;
        // -1 is read as Chinese; otherwise the arithmetic shift keeps the high nibble. Example:
        // 0x20 gives 2 (Korean), and (byte) 0x80 gives -8.
        if (mediaType == -1) {
            languageType = 0;
        } else {
            languageType = (byte) (mediaType >> 4);
        }
        return languageType;
    }

    public static byte getMediaTypeByLanguageType(int languageType) {
        // Inverse of the high-nibble read with a zero low nibble. Example: Japanese (1) gives
        // 0x10.
        byte mediaType = (byte) (languageType << 4);
        return mediaType;
    }


    public static int getMediaType(int v) {
        // Keeps the low nibble, the part not used for language. Example: 0x21 gives 1.
        return v & 0x0F;
    }

    //修复gbk繁体url页面编码，转为真实编码
    public static String getStringByMediaTypeFromGbkErrorString(String v, byte mediaType) {
        // Re-encodes the text as GBK bytes and decodes them with the media type's charset; if GBK
        // encoding throws, a null src is passed on.
        if (v != null && v.length() > 0) {
            byte[] src = null;
            try {
                src = v.getBytes("GBK");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            v = byteToStringByMediaType(src, mediaType);
        }
        return v;
    }

    /**
     * Both always decode as GB18030 and ignore the UTF-8 switch.
     */
    public static String bytesToStringForHandInput(byte[] data) {
        return byteToStringGBK(data);
    }

    public static String bytesToStringForDrink(byte[] data) {
        return byteToStringGBK(data);
    }
}
