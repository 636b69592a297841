package com.pelmezo.android.stb.util.string;

import com.pelmezo.android.stb.util.http.UrlParse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class StringUtil {

    public static boolean isNull(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotNull(String s) {
        return !isNull(s);
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * 取URL的文件名: 最后一个'/'之后, 去掉'?'和'#'后面的参数
     */
    public static String getUrlFileName(String url) {
        if (isNull(url)) {
            return null;
        }
        String path = UrlParse.getUrlHostAndPath(url);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 读完输入流并转为UTF-8字符串, 读完后关闭流
     */
    public static String convertStreamToString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
