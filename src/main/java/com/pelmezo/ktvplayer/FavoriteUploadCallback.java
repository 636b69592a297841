/*
 * Receives the OkHttp reply to the favorites upload posted by LicenseFlow.uploadFavorites and only
 * logs it: a transport failure logs the exception message, a code outside 200–299 logs the code,
 * and a successful body is read as a string and logged.
 */
package com.pelmezo.ktvplayer;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class FavoriteUploadCallback implements Callback {
    final LicenseFlow flow;

    FavoriteUploadCallback(LicenseFlow flow) {
        this.flow = flow;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.d("addFavoriteSong",""+e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            Log.e("addFavoriteSong", "Unexpected response code: " + response.code());
        }else {
            String responseData = response.body().string();
            Log.d("addFavoriteSong", responseData);

        }
    }
}
