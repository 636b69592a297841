/*
 * Read-only holder for a singer's id, name and picture field, with no setters or constructor
 * arguments.
 */
package com.pelmezo.ktvplayer.common;

public class SingerItem {
    private String actor_pic;
    private int singerId;
    private String singerName;

    public String getActor_pic() {
        return actor_pic;
    }

    public int getSingerId() {
        return singerId;
    }

    public String getSingerName() {
        return singerName;
    }
}
