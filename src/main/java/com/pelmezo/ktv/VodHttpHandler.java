package com.pelmezo.ktv;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pelmezo.ktv.player.httpd.ApiException;
import com.pelmezo.ktv.player.httpd.ApiPath;
import com.pelmezo.ktv.player.httpd.HttpResponse;
import com.pelmezo.ktv.player.vod.KTVVodSong;
import com.pelmezo.ktv.player.vod.MediaSongInfo;
import com.pelmezo.ktv.player.vod.VodReponseAction;
import com.pelmezo.ktv.player.vod.VodRequestAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fi.iki.elonen.NanoHTTPD;

/**
 * 点播接口 /vod/song：POST 的 KTVVodSong，其中每首歌 (musicinfo) 以其 type 为点播指令 (VodAction) 交给点播服务，
 * 回复依次放在 data 中
 */
@ApiPath(name = "vod")
public class VodHttpHandler extends ApiHandler {

    @Override
    public NanoHTTPD.Response handle(String handlerKey, String apiPath, NanoHTTPD.IHTTPSession session,
                                     String postData, HashMap<String, Object> data) throws ApiException {
        if (!"song".equals(apiPath)) {
            throw new ApiException(HttpResponse.ERR_UNSUPPORTED.code, HttpResponse.ERR_UNSUPPORTED.msg);
        }
        KTVVodSong vodSong;
        try {
            // MusicinfoBean 是内部类, Jackson 不能构造
            vodSong = new Gson().fromJson(postData, KTVVodSong.class);
        } catch (JsonParseException e) {
            vodSong = null;
        }
        if (vodSong == null || vodSong.getMusicinfo() == null) {
            throw new ApiException(HttpResponse.ERR_PARAMETER.code, HttpResponse.ERR_PARAMETER.msg);
        }
        List<VodReponseAction> responses = new ArrayList<>();
        for (KTVVodSong.MusicinfoBean music : vodSong.getMusicinfo()) {
            MediaSongInfo song = new MediaSongInfo();
            song.setMusicno(music.getMusicno());
            song.setMusicname(music.getMusicname());
            VodRequestAction request = new VodRequestAction();
            request.setMediaSongInfo(song);
            responses.add(request(music.getType(), request, data));
        }
        data.put("data", responses);
        return null;
    }
}
