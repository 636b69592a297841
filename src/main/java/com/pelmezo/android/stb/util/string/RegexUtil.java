package com.pelmezo.android.stb.util.string;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {
    // 歌曲编号: 文件名中的数字
    private static final Pattern SONG_NUMBER = Pattern.compile("\\d+");

    /**
     * 从歌曲URL或文件名中取歌曲编号, 取不到返回null
     */
    public static String getSongNumber(String url) {
        String fileName = StringUtil.getUrlFileName(url);
        if (fileName == null) {
            return null;
        }
        Matcher matcher = SONG_NUMBER.matcher(fileName);
        return matcher.find() ? matcher.group() : null;
    }
}
