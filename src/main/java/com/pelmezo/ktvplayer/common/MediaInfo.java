/*
 * Carries a song list together with a total count; both are set independently, and the list stays
 * null until setList is called.
 */
package com.pelmezo.ktvplayer.common;

import java.util.ArrayList;

public class MediaInfo {
    private ArrayList<SongItem> list;
    private int total = 0;

    public ArrayList<SongItem> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setList(ArrayList<SongItem> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
