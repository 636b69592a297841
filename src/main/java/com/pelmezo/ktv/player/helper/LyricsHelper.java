package com.pelmezo.ktv.player.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelmezo.android.stb.util.http.HttpDownloadHelper;
import com.pelmezo.android.stb.util.http.URLConstant;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.android.stb.util.model.KeyValuePair;
import com.pelmezo.android.stb.util.string.StringUtil;
import com.pelmezo.ktv.LyricRuleFileHelper;

import h5.g_2;
import h5.j_2;
import h5.k_2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import k5.b_2;

import m5.e_2;

import u5.a_2;

public class LyricsHelper {
    private LyricsHttpService service;
    private HttpDownloadHelper<LyricsHttpService> httpDownloadHelper;

    public static LyricsHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    private void init(){
        Map<String,String> params = new HashMap<>();
        params.put("op","getallmusicfile");
        params.put("depot","0");
        params.put("musictype","24");
        params.put("linkzip","0");
        httpDownloadHelper = new HttpDownloadHelper<LyricsHttpService>(URLConstant.BASE_URL_LYRIC, LyricsHttpService.class, params);
        service = httpDownloadHelper.getService();

    }

    private static class LazyHolder {
        private static final LyricsHelper INSTANCE = new LyricsHelper();
    }

    private LyricsHelper(){
        init();
    }

    private boolean isFileExist(String filePatch) {
        return new File(filePatch).exists();
    }

    private boolean isUrlAndFileSameName(String url, File file) {
        String name = StringUtil.getUrlFileName(url);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return name.equals(file.getName());
    }

    private static final String NOSIEFILE ="noiseFile" ;
    private String ruleDir=null;

    private SharedPreferences sp=null;

    public void loadLyricsNewRules(Context context) {
        if (service == null) {
            Logger.error("load rules failed!! LyricsHttpService is null!");
            return;
        }
        if (context==null){
            Logger.error("Error! context is null!!");
            return;
        }
        if (TextUtils.isEmpty(ruleDir)) {
           ruleDir=  context.getCacheDir().getAbsolutePath()+"/lyrics/rule";
           context.getSharedPreferences("lyricRule", Context.MODE_PRIVATE);
        }
        if (sp==null){
            sp= context.getSharedPreferences("lyricRule", Context.MODE_PRIVATE);
        }
        service.loadRules()
                .x(a_2.c())
                .i(new e_2<LyricRuleInfo, j_2<KeyValuePair<String,String>>>() {
                    @Override
                    public j_2<KeyValuePair<String,String>> apply(final LyricRuleInfo lyricRuleInfo) throws Exception {
                        if (lyricRuleInfo == null) {
                            throw new Exception("load lyrics rule info failed! lyricRuleInfo is null");
                        }
                        if (!"OK".equals(lyricRuleInfo.msg) || TextUtils.isEmpty(lyricRuleInfo.result)) {
                            throw new Exception("lyrics rule info state error! " + lyricRuleInfo.toString());
                        }
                        //对比url文件名称和已经存在的文件名称
                        String url = lyricRuleInfo.result;
                        String noiseFile = sp.getString(NOSIEFILE, "");
                        File noiseFileF = new File(noiseFile);

                        if (noiseFileF.exists() && isUrlAndFileSameName(url,noiseFileF)) {
                            KeyValuePair<String,String> keyValuePair=new KeyValuePair<>(url,noiseFileF.getAbsolutePath());
                            return g_2.n(keyValuePair);
                        }else{
                            return httpDownloadHelper.downloadFile(ruleDir,url);
                        }
                    }
                }).a(new k_2<KeyValuePair<String, String>>() {
                    @Override
                    public void onSubscribe(b_2 disposable) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(KeyValuePair<String, String> value) {
                        if (TextUtils.isEmpty(value.getValue())) {
                            Logger.error("Download url failed:" + value.getKey());
                            return;
                        }
                        String noiseFile = sp.getString(NOSIEFILE, "");
                        File noiseFileF=new File(noiseFile);
                        File file=new File(value.getValue());
                        if (!noiseFileF.getAbsolutePath().equals(file.getAbsolutePath())){
                            if (noiseFileF.exists()) {
                                noiseFileF.delete();
                            }
                            SharedPreferences.Editor editor = sp.edit();
                            editor.clear();
                            editor.putString(NOSIEFILE,file.getAbsolutePath());
                            editor.commit();
                        }
                        LyricRuleFileHelper.setRuleFilePath(file.getAbsolutePath());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 设置本地歌词规则文件路径
     * @param filePath
     */
    public void setLocalLyricsRulePath(String filePath) {
        LyricRuleFileHelper.setRuleFilePath(filePath);
    }
}
