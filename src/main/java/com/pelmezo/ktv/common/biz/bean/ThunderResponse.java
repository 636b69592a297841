/*
 * Holds the outcome of an operation as a response type, a numeric code and a message, plus a
 * request type that starts empty and has no setter here. Instances come from the constructor or
 * the static factory and are read through getters. The nested class gathers the known codes and
 * types, a shared local success instance and a comparison helper. That helper matches on request
 * type, code and type, while hashCode also mixes in the message.
 */
package com.pelmezo.ktv.common.biz.bean;

import androidx.annotation.Keep;

import java.util.Objects;

@Keep
public class ThunderResponse {

    /**
     * Starts as an empty string, so compareThunderResponse can call equals on it for instances
     * built here, since neither the constructor nor the factory assigns it.
     */
    String requestType="";

    int responseType; //!< 结果类型
    int responseCode; //!< 结果码
    String responseMsg; //!< 结果描述

    public ThunderResponse(int responseType, int responseCode, String responseMsg) {
        this.responseType = responseType;
        this.responseCode = responseCode;
        this.responseMsg = responseMsg;
    }

    /**
     * Same as calling the constructor; it is used below to build the shared LOCAL_OK instance.
     */
    public static ThunderResponse newThunderResponse(int responseType, int responseCode, String responseMsg) {
        return new ThunderResponse(responseType, responseCode, responseMsg);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public int getResponseType() {
        return responseType;
    }

    @Keep
    public static class ThunderResponseCode {
        /**
         * The -30000 range covers argument and exception failures, the -31000 range covers
         * initialization, configuration and player creation.
         */
        public static final int CODE_ERR_ARGS = -30001;// 参数异常
        public static final int CODE_ERR_CATCH_EXCEPTION = -30002;// 捕获到异常
        public static final int CODE_ERR_EXCEPTION = -30003;// 异常
        /**
         * DB服务端，点播已经删除
         */
        public static final int CODE_ERR_SERVICE_SONG_REMOVED = -10001;// DB服务端，点播已经删除
        /**
         * 未设置VodCallback
         */
        public static final int CODE_ERR_INIT_MISSING_VODCALLBACK = -31001;
        /**
         * 未设置InitPlayerCallback
         */
        public static final int CODE_ERR_INIT_MISSING_INITPLAYERCALLBACK = -31002;
        public static final int CODE_ERR_INIT_LOAD_SO = -31003;
        /**
         * init type of media players error,  the player just initialized once.
         */
        public static final int CODE_ERR_INIT_PLAYER_TYPE = -31004;
        /**
         * authing now
         */
        public static final int CODE_ERR_INIT_AUTH_ING = -31005;
        /**
         * auth failed
         */
        public static final int CODE_ERR_INIT_AUTH_FAILED = -31006;
        /**
         * 配置缺少context
         */
        public static final int CODE_ERR_CONFIG_MISSING_CONTEXT = -31020;
        /**
         * 配置缺少applicationInfo
         */
        public static final int CODE_ERR_CONFIG_MISSING_APPLICATION_INFO = -31021;
        /**
         * 配置缺少 AppId
         */
        public static final int CODE_ERR_CONFIG_MISSING_APPID = -31022;

        /**
         * 配置缺少 AppKey
         */
        public static final int CODE_ERR_CONFIG_MISSING_APPKEY = -31023;

        /**
         * 配置缺少 Mac地址
         */
        public static final int CODE_ERR_CONFIG_MISSING_MAC = -31024;

        /**
         * 配置缺少 服务器地址
         */
        public static final int CODE_ERR_CONFIG_MISSING_SERVER_ADDRESS = -31025;

        /**
         * 创建播放器错误码
         */
        public static final int CODE_ERR_CREATE_PLAYER_ERROR = -31050;

        public static final int NATIVE_RESPONSE_CODE_LOCAL_NOT_CLASS = -3003;

        /**
         * These are not final, so callers can reassign them; LOCAL_OK copies the int values they
         * hold when the class initializes, so a later reassignment does not change it.
         */
        public static int RESPONSE_LOCAL_CODE_OK = 200;
        public static int RESPONSE_TYPE_LOCAL = -3;
        public static int RESPONSE_TYPE_SERVICE = -4;
        public static int RESPONSE_TYPE_INVALID_OPERATION = -10;
        /**
         * Shared local-type result with code 200; the class offers no setters, so its values stay
         * as built unless code in the same package writes the fields.
         */
        public static ThunderResponse LOCAL_OK = ThunderResponse.newThunderResponse(RESPONSE_TYPE_LOCAL, RESPONSE_LOCAL_CODE_OK, "curl success --> http success!-->local check success");


        /**
         * 比较两个response 对象
         *
         * @param o1 response对象
         * @param o2 response对象
         * @return boolean 值
         */
        public static boolean compareThunderResponse(ThunderResponse o1, ThunderResponse o2) {
            // The same reference counts as equal, including the case where both are null.
            if (o1 == o2) {
                return true;
            }
            // Exactly one null argument means not equal.
            if (null == o1 || null == o2) {
                return false;
            }
            // The message is not compared, so (-3, 200, "a") and (-3, 200, "b") with equal request
            // types give true.
            if (!o1.requestType.equals(o2.requestType)) {
                return false;
            }

            return o1.responseCode == o2.responseCode &
                    o1.responseType == o2.responseType;
        }
    }

    @Override
    public int hashCode() {
        // Unlike compareThunderResponse, the message takes part here too, alongside type, code and
        // request type.
        return Objects.hash(getResponseType(), getResponseCode(), responseMsg, requestType);
    }

    @Override
    public String toString() {
        return "ThunderResponse{" +
                "responseType=" + responseType +
                ", responseCode=" + responseCode +
                ", responseMsg='" + responseMsg + '\'' +
                ", requestType='" + requestType + '\'' +
                '}';
    }

}
