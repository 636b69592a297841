/*
 * Retrofit endpoints that each take a full URL per call; several operations come in both a
 * blocking Call form and an RxJava Observable form.
 */
package com.pelmezo.android.stb.util.model;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface CommonHttpService {

    /**
     * A POST with no body, whose reply is converted into AvInfo; the Response wrapper also exposes
     * status and headers.
     */
    @POST
    Observable<Response<AvInfo>> getAvInfo(@Url String url);

    @HEAD
    Call<Void> getHeaders(@Url String url);

    @HEAD
    Observable<Response<Void>> getHeadersRx(@Url String url);

    @HEAD
    Call<Void> getFileLength(@Url String url);

    @HEAD
    Observable<Response<Void>> getFileLengthRx(@Url String url);

    @GET
    @Streaming
    Call<ResponseBody> downloadFile(@Url String url);
    @GET
    @Streaming
    Observable<ResponseBody> downloadFileRx(@Url String url);

    /**
     * range is sent as the Range header, e.g. "bytes=1000-" to fetch from byte 1000 onward.
     */
    @Streaming
    @GET
    Observable<ResponseBody> downloadFileRxPartial(@Url String url, @Header("Range") String range);

    /**
     * Reads the headers like getHeadersRx but by GET; a Void body is discarded.
     */
    @GET
    Observable<Response<Void>> getHeadersByGetRx(@Url String url);
}
