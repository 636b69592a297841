package com.pelmezo.ktv;

import com.pelmezo.android.stb.util.http.HttpDownloadHelper;
import com.pelmezo.android.stb.util.model.AvInfo;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

/**
 * 获取歌曲文件的媒体信息（url + "&avinfo"，同FileDownloader），回调时长（毫秒）
 */
public class SongInfoFetcher {

    public interface SongInfoCallback {
        void onSongInfo(long duration, long eventId);

        void onFailure(Exception e);
    }

    private static HttpDownloadHelper httpDownloadHelper = new HttpDownloadHelper();

    public static void fetch(String url, final SongInfoCallback callback, final long eventId) {
        httpDownloadHelper.getCommonHttpService().getAvInfo(url + "&avinfo")
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Response<AvInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Response<AvInfo> response) {
                        if (!response.isSuccessful() || response.body() == null || response.body().getFormat() == null) {
                            callback.onFailure(new Exception("avinfo " + response.code() + " " + response.message()));
                            return;
                        }
                        try {
                            double seconds = Double.parseDouble(response.body().getFormat().getDuration());
                            callback.onSongInfo((long) (seconds * 1000), eventId);
                        } catch (NumberFormatException | NullPointerException e) {
                            callback.onFailure(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailure(e instanceof Exception ? (Exception) e : new Exception(e));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
