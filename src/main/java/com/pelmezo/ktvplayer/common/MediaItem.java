/*
 * Holds one song entry whose fields are all fixed by the constructor, apart from the free flag,
 * which can be changed later. Its item type of 2 sets it apart from SongItem's 1, so code that
 * takes a ListItem can tell the two kinds apart without a type check.
 */
package com.pelmezo.ktvplayer.common;

public class MediaItem implements ListItem {
    private String songName;
    private String singerName;

    private String path;
    private int zTrack;
    private int local;
    private int songId;
    private int is_vip;
    /**
     * Package-visible, starts false, and is the only field that can change after construction.
     */
    boolean isFree = false;

    public MediaItem(String songName, String singerName, int songId, String path,int zTrack,int local,int is_vip) {
        this.songName = songName;
        this.singerName = singerName;
        this.zTrack = zTrack;
        this.songId = songId;
        this.path = path;
        this.local = local;
        this.is_vip = is_vip;
    }

    public int getIs_vip() {
        return is_vip;
    }

    @Override
    public int getItemType() {
        // Fixed tag for this item kind; SongItem returns 1 instead.
        return 2;
    }

    public int getLocal() {
        return local;
    }

    public String getPath() {
        return path;
    }

    public String getSingerName() {
        return singerName;
    }

    public int getSongId() {
        return songId;
    }

    public String getSongName() {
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
}
