/*
 * Keeps a local lyric rule file in step with the server. A lazily created singleton builds a
 * Retrofit service with fixed request parameters, asks it for the current rule file url, and
 * reuses the saved file when its name matches the url's file name, otherwise downloading it into
 * the cache directory. The accepted file's path is stored in a private SharedPreferences file and
 * handed to LyricRuleFileHelper. loadLyricsNewRules needs a Context before anything is fetched,
 * while setLocalLyricsRulePath sets a path without any request.
 */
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

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Function;

import io.reactivex.schedulers.Schedulers;

public class LyricsHelper {
    private LyricsHttpService service;
    private HttpDownloadHelper<LyricsHttpService> httpDownloadHelper;

    public static LyricsHelper getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * The four parameters go to HttpDownloadHelper along with the lyric base URL; service comes
     * from that helper and is what loadLyricsNewRules checks for null.
     */
    private void init(){
        Map<String,String> params = new HashMap<>();
        params.put("op","getallmusicfile");
        params.put("depot","0");
        params.put("musictype","24");
        params.put("linkzip","0");
        httpDownloadHelper = new HttpDownloadHelper<LyricsHttpService>(URLConstant.BASE_URL_LYRIC, LyricsHttpService.class, params);
        service = httpDownloadHelper.getService();

    }

    /**
     * Holder idiom: the instance, and so init, is created on the first getInstance call.
     */
    private static class LazyHolder {
        private static final LyricsHelper INSTANCE = new LyricsHelper();
    }

    private LyricsHelper(){
        init();
    }

    private boolean isFileExist(String filePatch) {
        return new File(filePatch).exists();
    }

    /**
     * Compares only file names, not path or content; an empty url returns false.
     */
    private boolean isUrlAndFileSameName(String url, File file) {
        String name = StringUtil.getUrlFileName(url);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return name.equals(file.getName());
    }

    /**
     * Preference key under which the path of the last accepted rule file is stored.
     */
    private static final String NOSIEFILE ="noiseFile" ;
    /**
     * Set from the first non-null Context's cache directory and kept for later calls.
     */
    private String ruleDir=null;

    private SharedPreferences sp=null;

    public void loadLyricsNewRules(Context context) {
        // A missing service or context ends the call with a log entry, before any request is made.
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
        // The request is subscribed on the io scheduler and no observeOn is applied, so the
        // observer runs on whichever thread emits; the Disposable is not kept.
        service.loadRules()
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<LyricRuleInfo, ObservableSource<KeyValuePair<String,String>>>() {
                    @Override
                    public ObservableSource<KeyValuePair<String,String>> apply(final LyricRuleInfo lyricRuleInfo) throws Exception {
                        // Exceptions thrown here reach onError, which only prints them; the caller
                        // gets no result.
                        if (lyricRuleInfo == null) {
                            throw new Exception("load lyrics rule info failed! lyricRuleInfo is null");
                        }
                        if (!"OK".equals(lyricRuleInfo.msg) || TextUtils.isEmpty(lyricRuleInfo.result)) {
                            throw new Exception("lyrics rule info state error! " + lyricRuleInfo.toString());
                        }
                        //对比url文件名称和已经存在的文件名称
                        String url = lyricRuleInfo.result;
                        // The saved file is reused only if it still exists and its name matches
                        // the url's file name; otherwise it is downloaded into ruleDir.
                        String noiseFile = sp.getString(NOSIEFILE, "");
                        File noiseFileF = new File(noiseFile);

                        if (noiseFileF.exists() && isUrlAndFileSameName(url,noiseFileF)) {
                            KeyValuePair<String,String> keyValuePair=new KeyValuePair<>(url,noiseFileF.getAbsolutePath());
                            // Emits the same url-to-path pair shape as the download, so onNext
                            // handles both cases alike.
                            return Observable.just(keyValuePair);
                        }else{
                            return httpDownloadHelper.downloadFile(ruleDir,url);
                        }
                    }
                }).subscribe(new Observer<KeyValuePair<String, String>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(KeyValuePair<String, String> value) {
                        // An empty path marks a failed download; the saved path and the active
                        // rule path stay unchanged.
                        if (TextUtils.isEmpty(value.getValue())) {
                            Logger.error("Download url failed:" + value.getKey());
                            return;
                        }
                        String noiseFile = sp.getString(NOSIEFILE, "");
                        File noiseFileF=new File(noiseFile);
                        File file=new File(value.getValue());
                        // For a new path, the old file is deleted and all preferences are cleared
                        // before the new path is stored, and commit writes synchronously; a reused
                        // file skips this.
                        if (!noiseFileF.getAbsolutePath().equals(file.getAbsolutePath())){
                            if (noiseFileF.exists()) {
                                noiseFileF.delete();
                            }
                            SharedPreferences.Editor editor = sp.edit();
                            editor.clear();
                            editor.putString(NOSIEFILE,file.getAbsolutePath());
                            editor.commit();
                        }
                        // Runs for both reused and fresh files, so either becomes the active rule
                        // file.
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
        // Sets the path directly, with no download, existence check or preference update; a later
        // loadLyricsNewRules can replace it.
        LyricRuleFileHelper.setRuleFilePath(filePath);
    }
}
