/*
 * Integer result codes for download callbacks, with zero meaning success and negative values for
 * failures, plus the message text that goes with the prohibited-download code.
 */
package com.pelmezo.android.stb.util.download;

import androidx.annotation.Keep;

@Keep
public interface IDownloadErrorCode {
    int CODE_ERR_ARGS = -4;
    int CODE_ERR_AUTH = -3;
    int CODE_ERR_NETWORK = -1;
    int CODE_ERR_NOT_FIND_CLASS = -6;
    /**
     * 其他情况
     */
    int CODE_ERR_OTHER = -5;
    int CODE_ERR_SAVE_BREAKPOINT_FAILED = -10001;
    int CODE_ERR_SERVER = -2;

    int CODE_NETWORK_ERR_EXCEPTION = -2001;
    int CODE_OK = 0;

    int FILE_SIZE_BEFORE_CODE = -30007;

    /**
     * 不允许下载错误码
     */
    int HTTP_DOWNLOAD_PROHIBIT_DOWNLOADS = -30006;
    /**
     * Message paired with HTTP_DOWNLOAD_PROHIBIT_DOWNLOADS.
     */
    String HTTP_DOWNLOAD_PROHIBIT_DOWNLOADS_MSG = "Download is prohibited when you log out，Please first initPlayer or reInitPlayer";
}
