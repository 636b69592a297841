/*
 * Mutable data holder whose getters and setters let a reflection-based mapper such as the Jackson
 * helper read and fill it: five string fields of metadata plus a list of MusicinfoBean entries,
 * each with a name, a number and an integer type.
 */
package com.pelmezo.ktv.player.vod;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class KTVVodSong {
    private String appid;
    private String roominfo;
    private String sign;
    private String time;
    private String userid;

    /**
     * Stays null until set; toString then prints null rather than an empty list.
     */
    private List<MusicinfoBean> musicinfo;

    public String getAppid() {
        return appid;
    }

    public List<MusicinfoBean> getMusicinfo() {
        return musicinfo;
    }

    public String getRoominfo() {
        return roominfo;
    }

    public String getSign() {
        return sign;
    }

    public String getTime() {
        return time;
    }

    public String getUserid() {
        return userid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setMusicinfo(List<MusicinfoBean> musicinfo) {
        this.musicinfo = musicinfo;
    }

    public void setRoominfo(String roominfo) {
        this.roominfo = roominfo;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    @Override
    public String toString() {
        return "KTVVodSong{" +
                "appid='" + appid + '\'' +
                ", roominfo='" + roominfo + '\'' +
                ", sign='" + sign + '\'' +
                ", time='" + time + '\'' +
                ", userid='" + userid + '\'' +
                ", musicinfo=" + musicinfo +
                '}';
    }

    /**
     * As a non-static inner class, each instance is tied to an enclosing KTVVodSong and must be
     * created through one, as in outer.new MusicinfoBean().
     */
    public class MusicinfoBean {
        private String musicname;
        private String musicno;
        /**
         * Defaults to 0 when never set.
         */
        private int type;

        public String getMusicname() {
            return musicname;
        }

        public String getMusicno() {
            return musicno;
        }

        public int getType() {
            return type;
        }

        public void setMusicname(String musicname) {
            this.musicname = musicname;
        }

        public void setMusicno(String musicno) {
            this.musicno = musicno;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return "MusicinfoBean{" +
                    "musicname='" + musicname + '\'' +
                    ", musicno='" + musicno + '\'' +
                    ", type=" + type +
                    '}';
        }
    }
}
