/*
 * Plain holders for a download outcome: a status code with message and optional media info, plus a
 * nested record of cached-file sizes and an entity tag.
 */
package com.pelmezo.player.download;

import androidx.annotation.Keep;

import com.pelmezo.android.stb.util.model.AvInfo;

@Keep
public class DownLoadStatus {
    /**
     * 200 is the HTTP success code; the negative values are local failure kinds, while the
     * ETag/URL error code is positive.
     */
    public static final int HTTP_Ok = 200;
    public static final int HTTP_OTHER_ERROR = -30001;
    public static final int HTTP_INTERCEPTED_ERROR = -30002;
    public static final int HTTP_AVINFO_LENGTH_ERROR = -30003;
    public static final int HTTP_AVINFO_LENGTH_ERROR_0 = -30004;
    public static final int HTTP_DOWNLOAD_ETAG_URL_ERROR = 30005;

    //  资源信息
    public int code;
    public String message;
    public AvInfo avInfo;

    public DownLoadStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }


    //  下载缓存相关
    @Keep
    public static class DownLoadFile{
        //  元数据信息大小
        public long avInfoLength;
        public long headLength;
        public String eTag;

        public DownLoadFile(long avInfoLength, long headLength, String eTag){
            this.avInfoLength = avInfoLength;
            this.headLength = headLength;
            this.eTag = eTag;
        }

        @Override
        public String toString() {
            // eTag is left out of the string form.
            return "DownLoadFile{" +
                    "avInfoLength=" + avInfoLength +
                    ", headLength=" + headLength +
                    '}';
        }
    }
}
