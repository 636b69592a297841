package com.pelmezo.ktv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 按来源地址同步解码图片; 动画图片解码前复制到缓存目录 (应用的缓存目录即 java.io.tmpdir)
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

    public static String getCacheDir() {
        return System.getProperty("java.io.tmpdir");
    }

    public static void copyFile(String src, String dst, boolean overwrite) throws IOException {
        if (overwrite) {
            Files.copy(new File(src).toPath(), new File(dst).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            Files.copy(new File(src).toPath(), new File(dst).toPath());
        }
    }
}
