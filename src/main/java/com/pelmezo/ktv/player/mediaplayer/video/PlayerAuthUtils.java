/*
 * Reports authorization from ThunderAuth's download support; isDisabled always returns false.
 */
package com.pelmezo.ktv.player.mediaplayer.video;

public class PlayerAuthUtils {
    public static boolean isDisabled() {
        return false;
    }

    public static boolean isAuthorized() {
        return ThunderAuth.getInstance().supportsDownload();
    }

}
