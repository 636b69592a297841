package com.pelmezo.ktv;

/**
 * 进入房间事件
 */
public class EnterEvent extends ReportEvent {
    public EnterEvent() {
        super("Enter");
    }

    public EnterEvent withRoomId(String roomId) {
        put(6, roomId);
        return this;
    }

    public EnterEvent withUserId(String userId) {
        put(7, userId);
        return this;
    }

    public EnterEvent withSongId(String songId) {
        put(8, songId);
        return this;
    }

    public EnterEvent withSource(String source) {
        put(9, source);
        return this;
    }

    public EnterEvent withSinger(String singer) {
        put(10, singer);
        return this;
    }

    public EnterEvent withExtra(String extra) {
        put(11, extra);
        return this;
    }
}
