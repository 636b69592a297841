package com.pelmezo.ktv;

/**
 * 播放错误事件
 */
public class PlayErrorEvent extends ReportEvent {
    public PlayErrorEvent() {
        super("PlayError");
    }

    public PlayErrorEvent withCode(String code) {
        put(6, code);
        return this;
    }

    public PlayErrorEvent withMessage(String message) {
        put(7, message);
        return this;
    }

    public PlayErrorEvent withSongId(String songId) {
        put(8, songId);
        return this;
    }

    public PlayErrorEvent withSource(String source) {
        put(9, source);
        return this;
    }

    public PlayErrorEvent withDetail(String detail) {
        put(10, detail);
        return this;
    }

    public PlayErrorEvent withExtra(String extra) {
        put(11, extra);
        return this;
    }
}
