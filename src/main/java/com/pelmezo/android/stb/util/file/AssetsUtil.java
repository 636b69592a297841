/*
 * Copies and reads entries bundled in the app's assets through the Context's AssetManager.
 * copyAssetContent recurses: a path whose list() is non-empty is treated as a directory, created
 * under the target and walked child by child with "/"-joined paths. Any other path is opened as a
 * file and streamed to the target in 1024-byte chunks. Each method catches its exceptions and
 * prints them, so a failure shows up as a partial copy or a null result, not as a thrown error.
 */
package com.pelmezo.android.stb.util.file;

import android.content.Context;

import com.pelmezo.android.stb.util.string.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtil {
    public static void copyAssetContent(Context context, String assetPath, String targetPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            //如果是目录
            String fileNames[] = context.getAssets().list(assetPath);
            if (fileNames.length > 0) {
                File file = new File(targetPath);
                // mkdirs also creates missing parent directories, so a deep targetPath works.
                file.mkdirs();
                for (String fileName : fileNames) {
                    copyAssetContent(context, assetPath + "/" + fileName, targetPath + "/" + fileName);
                }
            } else {
                //如果是文件
                in = context.getAssets().open(assetPath);
                File outFile = new File(targetPath);
                out = new FileOutputStream(outFile);
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
                // Closing here and nulling the references means the finally block closes streams
                // only when an exception cut the copy short.
                in.close();
                in = null;
                out.close();
                out = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public static boolean existFile(Context context, String assetPath) {
        return false;
    }

    public static byte[] readFile(Context context, String assetPath) {
        byte result[] = null;
        try {

            // If the asset is missing, open throws and the method returns null.
            InputStream in = context.getAssets().open(assetPath);
            if (in != null) {
                int size = in.available();
                result = new byte[size];
                in.read(result);
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String readFile2Str(Context context, String assetPath) {
        String result = null;
        try {
            InputStream in = context.getAssets().open(assetPath);
            // Returns null when the asset cannot be opened; turning the stream into text is left
            // to StringUtil.
            result = StringUtil.convertStreamToString(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
