/*
 * Holds one banner entry's image, name, topic id and category flag; the fields have only getters,
 * and the flag defaults to false.
 */
package com.pelmezo.ktvplayer.banner;

public class CustomBannerItem{
    private boolean is_category = false;
    private String img;
    private String name;
    private int topicId;

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public int getTopicId() {
        return topicId;
    }

    public boolean isCategory() {
        return is_category;
    }
}
