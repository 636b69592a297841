package com.pelmezo.ktv.player.mediaplayer.video;

public class PlayerAuthUtils {
    public static boolean isEnabled() {
        return false;
    }

    public static boolean supportsDownload() {
        return ThunderAuth.getInstance().supportsDownload();
    }

}
