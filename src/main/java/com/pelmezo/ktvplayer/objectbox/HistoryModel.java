/*
 * Holds one played song with the same song fields as a favorite plus a play count;
 * HistoryModelCursor writes it and HistoryModelInfo describes it.
 */
package com.pelmezo.ktvplayer.objectbox;

import io.objectbox.annotation.Entity;

/**
 * The history of songs played in song list
 */
@Entity
public class HistoryModel {
    public long id;
    public String songName;
    public String singerName;
    public int songId;
    public String initial;
    public int is_vip=0;
    public boolean isFree=false;
    /**
     * Starts at 1 for a new entry. incrementNum only changes the object, so the new count is
     * stored only on the next put.
     */
    public long num=1;
    public long updateTime;

    public void incrementNum() {
        num++;
    }

    public HistoryModel() {
    }

    public HistoryModel(String songName, String singerName, int songId, String initial,int is_vip, boolean isFree) {
        this.songName = songName;
        this.singerName = singerName;
        this.songId = songId;
        this.initial = initial;
        this.is_vip = is_vip;
        this.isFree = isFree;
    }

}
