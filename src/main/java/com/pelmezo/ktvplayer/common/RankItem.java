package com.pelmezo.ktvplayer.common;

/**
 * 排行榜 / 歌曲分类项（Gson 解析 modulelist 与 topics 的 data）
 */
public class RankItem {
    private int id;
    private String name;
    private int moduleId;
    private String moduleName;
    private int imgId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getModuleId() {
        return moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public int getImgId() {
        return imgId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }
}
