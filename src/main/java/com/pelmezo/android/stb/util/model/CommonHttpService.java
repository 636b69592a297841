package com.pelmezo.android.stb.util.model;

import h5.g_2;

import okhttp3.ResponseBody;

import q7.f_2;
import q7.i_2;
import q7.o_2;
import q7.w_2;
import q7.y_2;

import retrofit2.Call;
import retrofit2.Response;

public interface CommonHttpService {

    @o_2
    g_2<Response<AvInfo>> getAvInfo(@y_2 String url);

    @q7.g_2
    Call<Void> getHeaders(@y_2 String url);

    @q7.g_2
    g_2<Response<Void>> getHeadersRx(@y_2 String url);

    @q7.g_2
    Call<Void> getFileLength(@y_2 String url);

    @q7.g_2
    g_2<Response<Void>> getFileLengthRx(@y_2 String url);

    @f_2
    @w_2
    Call<ResponseBody> downloadFile(@y_2 String url);
    @f_2
    @w_2
    g_2<ResponseBody> downloadFileRx(@y_2 String url);

    @w_2
    @f_2
    g_2<ResponseBody> downloadFileRxPartial(@y_2 String url, @i_2("Range") String range);

    @f_2
    g_2<Response<Void>> getHeadersByGetRx(@y_2 String url);
}
