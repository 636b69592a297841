/*
 * Song entry whose getters cover two field spellings. When songName, singerName or songId is unset
 * (null or 0), the getter returns music_name, singer or songid instead. The item type is 1, as
 * opposed to MediaItem's 2. Most fields other than the names have setters.
 */
package com.pelmezo.ktvplayer.common;

public class SongItem implements ListItem{
    private String songName;
    private String singerName;
    private String music_name;
    private String singer;
    private int songId;
    private int songid;
    private String path;
    private int zTrack;
    private int is_vip = 0;
    /**
     * Defaults to 2, and is_vip defaults to 0, until the setters change them.
     */
    private int local = 2;
    boolean isFree = false;

    public SongItem(String songName, String singerName) {
        this.songName = songName;
        this.singerName = singerName;
    }

    public int getIs_vip() {
        return is_vip;
    }

    @Override
    public int getItemType() {
        return 1;
    }

    public int getLocal() {
        return local;
    }

    public String getPath() {
        return path;
    }

    public String getSingerName() {
        // A null singerName falls back to singer, which may itself be null.
        if (singerName == null) {
            return singer;
        }
        return singerName;
    }

    public int getSongId() {
        // The value 0 counts as unset here, so a real id of 0 would also fall through to songid.
        if (songId == 0) {
            return songid;
        }
        return songId;
    }

    public String getSongName() {
        if (songName == null) {
            return music_name;
        }
        return songName;
    }

    public int getzTrack() {
        return zTrack;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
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

    public void setSongId(int songId) {
        this.songId = songId;
    }

    public void setzTrack(int zTrack) {
        this.zTrack = zTrack;
    }
}
