/*
 * Holds one queued song for playback: the song fields of the other records plus a file path, a
 * track number and a local flag. ListModelCursor writes it and ListModelInfo describes it.
 */
package com.pelmezo.ktvplayer.objectbox;

import io.objectbox.annotation.Entity;

/**
 * The song list to be played
 */
@Entity
public class ListModel {
    public  long id;
    public String songName;
    public String singerName;
    public int songId;
    public int zTrack;
    public int local=0;
    public String path;
    public String initial;
    public int is_vip=0;
    public boolean isFree=false;
    public ListModel() {
    }

    /**
     * Sets is_vip to 0 explicitly and leaves isFree at its false default; the setters below change
     * these values before a put.
     */
    public ListModel(String songName, String singerName, int songId, String path, String initial, int zTrack,int local) {
        this.songName = songName;
        this.singerName = singerName;
        this.songId = songId;
        this.path = path;
        this.initial = initial;
        this.zTrack = zTrack;
        this.local = local;
        this.is_vip = 0;
    }

    public long getId() {
        return id;
    }

    public void setIsFree(boolean isFree) {
        this.isFree = isFree;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public void setLocal(int local) {
        this.local = local;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
