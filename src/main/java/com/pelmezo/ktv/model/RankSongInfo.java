/*
 * Plain song record: ids, single-byte type flags and fixed-length byte arrays for serial number,
 * name and two singer names, which the inherited BaseInfo helpers can decode.
 */
package com.pelmezo.ktv.model;

public class RankSongInfo extends BaseInfo {
    public int dwMediaID;
    public byte btMediaGroup;
    public byte btMediaType;
    public byte btMediaLanguage;
    public byte btMediaStar;
    public int dwActorID;
    public byte btMyLib;
    public int dwSPos;
    public byte btSupportMR;
    public byte[] szMediaSerialNo = new byte[10];
    public byte[] szMediaName = new byte[32];
    public byte[] szSingerName1 = new byte[16];
    public byte[] szSingerName2 = new byte[16];
}
