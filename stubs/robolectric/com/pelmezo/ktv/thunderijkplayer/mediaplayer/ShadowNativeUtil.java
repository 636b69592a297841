/*
 * Stands in for NativeUtil's native (the maker's library asks its download server for a song's file URL and
 * calls ThunderMediaPlayer.onDownloadInfoGet back). The answer is the song-file stand-in's URL for the song
 * number the app's download key carries (musicno), https://media.example/song/<musicno>.wav, called back at once
 * with code 200.
 */
package com.pelmezo.ktv.thunderijkplayer.mediaplayer;

import com.pelmezo.ktv.common.biz.bean.ThunderResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

@Implements(NativeUtil.class)
public class ShadowNativeUtil {

    @Implementation
    protected ThunderResponse nativeGetData(ThunderMediaPlayer player, String command, String param, byte[] response) {
        ThunderResponse ok = ThunderResponse.ThunderResponseCode.LOCAL_OK;
        try {
            String songNo = new JSONObject(command).getString("musicno");
            String info = new JSONObject().put("code", 200).put("msg", "OK")
                    .put("url", "https://media.example/song/" + songNo + ".wav").toString();
            player.onDownloadInfoGet(command, param, info.getBytes(StandardCharsets.UTF_8), ok);
            return ok;
        } catch (JSONException e) {
            return new ThunderResponse(ThunderResponse.ThunderResponseCode.RESPONSE_TYPE_LOCAL,
                    ThunderResponse.ThunderResponseCode.CODE_ERR_ARGS, e.getMessage());
        }
    }
}
