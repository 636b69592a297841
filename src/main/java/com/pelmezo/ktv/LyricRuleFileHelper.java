/*
 * Classifies one lyric line as a credit or metadata line rather than sung text. A line counts when
 * it has unbroken non-blank text between 《 and 》, when it contains a hyphen followed by a space,
 * or when it contains any entry of the built-in keyword list as a plain substring. The list is one
 * newline-separated string. loadKeywords splits it, strips double quotes and trims it on first
 * use, then caches it in a static array that later calls share.
 */
package com.pelmezo.ktv;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricRuleFileHelper {
    private static String keywordsRaw="[id\n"+
            "[ar\n"+
            "[ti\n"+
            "[by\n"+
            "[al\n"+
            "[hash\n"+
            "[sign\n"+
            "[qq\n"+
            "[total\n"+
            "[offset\n"+
            "[language\n"+
            "词:\n"+
            "划:\n"+
            "人:\n"+
            "唱:\n"+
            "监:\n"+
            "他:\n"+
            "盘:\n"+
            "Program:\n"+
            "PROGRAM:\n"+
            "program:\n"+
            "手:\n"+
            "音:\n"+
            "乐:\n"+
            "声:\n"+
            "鼓:\n"+
            "1:\n"+
            "2:\n"+
            "?:\n"+
            "萧:\n"+
            "制:\n"+
            "司:\n"+
            "期:\n"+
            ") :\n"+
            "):\n"+
            "Title:\n"+
            "OT:\n"+
            "号:\n"+
            "by:\n"+
            "琴:\n"+
            "斯:\n"+
            "宣:\n"+
            "广:\n"+
            "师:\n"+
            "室:\n"+
            "带:\n"+
            "钢:\n"+
            "笛:\n"+
            "报:\n"+
            "频:\n"+
            "筹:\n"+
            "供:\n"+
            "写:\n"+
            "哨:\n"+
            "棚:\n"+
            "理:\n"+
            "缩:\n"+
            "妆:\n"+
            "演:\n"+
            "混:\n"+
            "子:\n"+
            "PGM:\n"+
            "编:\n"+
            "真:\n"+
            "计:\n"+
            "案:\n"+
            "传:\n"+
            "样:\n"+
            "曲 :\n"+
            "曲:\n"+
            "队:\n"+
            "乐队信息-\n"+
            "程:\n"+
            "行:\n"+
            "母带后期制作人\n"+
            "母带后期处理工程师\n"+
            "母带后期处理录音室\n"+
            "长:\n"+
            "Programing:\n"+
            "Scratch:\n"+
            "Producer:\n"+
            "筝:\n"+
            "rap:\n"+
            "挥:\n"+
            "上传新网鸣\n"+
            "1000000001\n"+
            "试听版\n"+
            "乐陶陶-王小雨\n"+
            "QQ号\n"+
            "詞:\n"+
            "鱼尾纹乐队\n"+
            "名:\n"+
            "辑:\n"+
            "-李明远\n"+
            "-周杰伦\n"+
            "Q:\n"+
            "moumoon迷\n"+
            "10000002\n"+
            "bemyself:\n"+
            "-tom林\n"+
            "作:\n"+
            "\"走火入魔\n"+
            "/:\n"+
            "ABC-赵一帆\n"+
            "歌词制作\n"+
            "100000003\n"+
            ":孙悦\n"+
            "\"可惜我不是你的\n"+
            "吴小禾\"\n"+
            "\"好想再见你一面\n"+
            "品:\n"+
            "【\n"+
            "1000000004\n"+
            "歌词上传\n"+
            "校:\n"+
            "胡:\n"+
            "琶:\n"+
            "Bass:\n"+
            "】\n"+
            "《\n"+
            "电音版\n"+
            "-网络歌手\n"+
            "....-\n"+
            "南郭先生-\n"+
            "惶想录·春如一梦\n"+
            "たとえもう一人の私を見ても…\n"+
            "-刘志强\n"+
            "OP:\n"+
            "销:\n"+
            "guitar:\n"+
            "SP:\n" +
            "云峰、\n"+
            ":郑雨晴\n"+
            "號:\n"+
            "）\n"+
            "懂-\n"+
            "童虎紫龙师徒\n"+
            "2013生贺\n"+
            "钱程-X.Y\n"+
            "团:\n"+
            "面:\n"+
            "Strings recorded by\n"+
            "Piano recorded by\n"+
            "Player:\n"+
            "字:\n"+
            "師:\n"+
            "工:\n"+
            "导:\n"+
            "发：\n"+
            "纪：\n"+
            "腔：\n"+
            "员：\n"+
            "TYZ乐队\n"+
            "lyricist:\n"+
            "composed:\n"+
            "STUDIO:\n"+
            "奏：\n"+
            "觉：\n"+
            "publisher\uff1a\n"+
            "programming\uff1a\n"+
            "guitar\uff1a\n"+
            "vocal\uff1a\n"+
            "editing\uff1a\n"+
            "recorded\uff1a\n"+
            "mixed:\n"+
            "mastered\uff1a\n"+
            "译配:\n"+
            "midi:\n"+
            "出品方:\n"+
            "violin:\n"+
            "cello:\n"+
            "viola:\n"+
            "Arrangement:\n"+
            "首席运营:\n"+
            "All Instruments:\n"+
            "Cajon:\n"+
            "和声编配:\n"+
            "卡宏:\n"+
            "小打:\n"+
            "冬不拉:\n"+
            "朗诵:\n"+
            "制作单位:\n"+
            "吉它:\n"+
            "唢呐:\n"+
            "特别鸣谢:\n"+
            "音乐版权:\n"+
            "未经授权不得翻唱或使用\n"+
            "词 :\n"+
            "北京华友星光文化传媒有限公司\n"+
            "北京华盛天骏文化传媒有限公司\n"+
            "录制者:\n"+
            "葫芦丝:\n"+
            "All guitars:\n"+
            "All chorus:\n"+
            "instruments:\n"+
            "网络歌手\n"+
            "呼麦:\n"+
            "行政协力:\n"+
            "友情客串:\n"+
            "拍摄:\n"+
            "影音工作室\n"+
            "混音.\n"+
            "母带.\n"+
            "图片:\n"+
            "混录:\n"+
            "嘉宾:\n"+
            "编舞:";

    /**
     * Null until the first loadKeywords call, then holds the cleaned keyword array. It is never
     * rebuilt, so the raw list is processed only once.
     */
    private static String[] keywordCache;

    public static boolean isCreditLine(String lyricsLine){
        // The lookbehind and lookahead keep the brackets outside the match, and \S+ allows no
        // whitespace. So "《AB》" matches, while "《A B》" and "《》" do not and fall through to the
        // later checks.
        Pattern pattern = Pattern.compile("(?<=\\《)(\\S+)(?=\\》)");
        Matcher matcher = pattern.matcher(lyricsLine);
        if (matcher.find() ) return true;
        // A hyphen followed by a space, as in "Artist - Title", marks a credit; "Artist-Title" is
        // not caught by this test.
        if (lyricsLine.indexOf("- ")>-1) return true;
        String[] keyword=  loadKeywords();
        // Returns at the first keyword found anywhere in the line, so "作曲:someone" is caught by
        // the entry "曲:" even though that entry is not at the start.
        for(int i=0; i<keyword.length; i++){
            if (lyricsLine.indexOf(keyword[i])>-1) return true;
        }
        return false;
    }

    public static void setRuleFilePath(String filePath){
    }

    /**
     * Builds the cache once: split on line breaks, remove every double quote, then trim outer
     * spaces. For example "\"走火入魔" becomes "走火入魔", and "词 :" keeps its inner space. The cached
     * array itself is returned, so any change to an element would carry into later calls.
     */
    private static String[] loadKeywords(){
        if (keywordCache!=null) return keywordCache;
        keywordCache=keywordsRaw.split("\n");
        for(int i=0; i<keywordCache.length; i++){
            keywordCache[i]=keywordCache[i].replaceAll("\"","").trim();
        }
        return keywordCache;
    }
}
