/*
 * Pairs numeric result codes with Chinese messages for VOD requests, each code constant declared
 * beside the message it goes with.
 */
package com.pelmezo.ktv.player.vod;

public interface ResponseCodeMsg
{
    /**
     * Interface fields are implicitly public, static and final, so these are constants even
     * without the final keyword; -1 marks failure and 1 success.
     */
    public static int RESPONSE_CODE_FAIL = -1;
    public static String RESPONSE_MSG_FAIL = "请求失败";

    public static int RESPONSE_CODE_SUCCESS = 1;
    public static String RESPONSE_MSG_SUCCESS = "请求成功";

    public static int RESPONSE_CODE_ERROR_SERVER = 2;
    public static String RESPONSE_MSG_SERVER_EXCEPTION = "服务器错误";

    public static int RESPONSE_CODE_SIGNATURE_ERROR_SERVER = 4;
    public static String RESPONSE_MSG_SIGNATURE_ERROR = "签名错误";

    public static int RESPONSE_PARAMETER_ERROR = 5;
    public static String RESPONSE_MSG_PARAMETER_ERROR = "参数错误";

    public static int RESPONSE_CODE_DATA_ERROR = 6;
    public static String RESPONSE_MSG_DATA_ERROR = "请求服务器数据为空";

    public static int RESPONSE_CODE_ORDERED_LIST_NO_SONG = 16;
    public static String RESPONSE_MSG_SONG_LIST = "已点列表无歌曲";

    public static int RESPONSE_CODE_UNSUPPORTED_ACTION = 18;
    public static String RESPONSE_MSG_UNSUPPORTED_ACTION = "暂不支持此操作";

}
