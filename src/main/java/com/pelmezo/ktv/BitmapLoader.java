package com.pelmezo.ktv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

/**
 * 按来源地址同步解码图片
 */
public class BitmapLoader {
    public enum BitmapSource {
        FILE;

        public Uri resolve(String path) {
            return Uri.fromFile(new File(path));
        }
    }

    public static Bitmap load(Uri uri, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(uri.getPath(), options);
    }
}
