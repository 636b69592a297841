package com.pelmezo.ktv;

import com.pelmezo.ktv.player.httpd.ApiException;
import com.pelmezo.ktv.player.httpd.ApiPath;
import com.pelmezo.ktv.player.httpd.HttpResponse;
import com.pelmezo.ktv.player.utils.JackSonUtils;
import com.pelmezo.ktv.player.vod.MediaSongInfo;
import com.pelmezo.ktv.player.vod.VodAction;
import com.pelmezo.ktv.player.vod.VodRequestAction;

import java.util.HashMap;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * 播放控制接口 /player/<apiPath>：点歌、已点列表、切歌、重唱、变调、暂停/播放、置顶
 * 歌曲 (add, top) 取自 POST 的 JSON {musicno, musicname, singername}，或同名的 GET 参数
 */
@ApiPath(name = "player")
public class PlayerApiHandler extends ApiHandler {
    private static final Map<String, Integer> ACTIONS = Map.of(
            "add", VodAction.ACTION_ADD,
            "list", VodAction.ACTION_LIST,
            "cut", VodAction.ACTION_CUT,
            "replay", VodAction.ACTION_REPLAY,
            "track", VodAction.ACTION_TRACK_CHANGE,
            "state", VodAction.ACTION_STATE_CHANGE,
            "top", VodAction.ACTION_STATE_TOPSONG);

    @Override
    public NanoHTTPD.Response handle(String handlerKey, String apiPath, NanoHTTPD.IHTTPSession session,
                                     String postData, HashMap<String, Object> data) throws ApiException {
        Integer action = ACTIONS.get(apiPath);
        if (action == null) {
            throw new ApiException(HttpResponse.ERR_UNSUPPORTED.code, HttpResponse.ERR_UNSUPPORTED.msg);
        }
        VodRequestAction request = new VodRequestAction();
        if (action == VodAction.ACTION_ADD || action == VodAction.ACTION_STATE_TOPSONG) {
            MediaSongInfo song;
            if (postData != null) {
                song = JackSonUtils.readValue(postData, MediaSongInfo.class);
            } else {
                Map<String, String> params = session.getParms();
                song = new MediaSongInfo();
                song.setMusicno(params.get("musicno"));
                song.setMusicname(params.get("musicname"));
                song.setSingername(params.get("singername"));
            }
            if (song == null || song.getMusicno() == null) {
                throw new ApiException(HttpResponse.ERR_PARAMETER.code, HttpResponse.ERR_PARAMETER.msg);
            }
            request.setMediaSongInfo(song);
        }
        request(action, request, data);
        return null;
    }
}
