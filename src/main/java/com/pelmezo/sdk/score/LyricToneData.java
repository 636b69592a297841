package com.pelmezo.sdk.score;

import android.os.Parcel;
import android.os.Parcelable;

public class LyricToneData implements Parcelable {
    private long time; //该语调的起始时间
    private long duration; //该语调的时长
    private int pitch; //该语调的音高数值
    private int score; //该音高的评分
    private boolean voiced; // 浊音标志

    public LyricToneData(long time, long duration, int pitch, int score, boolean voiced) {
        this.time = time;
        this.duration = duration;
        this.pitch = pitch;
        this.score = score;
        this.voiced = voiced;
    }

    public LyricToneData() {
    }

    public long getEndTime() {
        return duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getScore() {
        return score;
    }

    public int getPitch() {
        return pitch;
    }

    public long getStartTime() {
        return time;
    }

    public boolean isSentenceStart() {
        return voiced;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.time);
        dest.writeLong(this.duration);
        dest.writeInt(this.pitch);
        dest.writeInt(this.score);
        dest.writeByte((byte) (voiced?1:0));
    }

    protected LyricToneData(Parcel in) {
        this.time = in.readLong();
        this.duration = in.readLong();
        this.pitch = in.readInt();
        this.score = in.readInt();
        this.voiced = in.readByte() != 0;
    }

    public static final Creator<LyricToneData> CREATOR = new Creator<LyricToneData>() {
        @Override
        public LyricToneData createFromParcel(Parcel source) {
            return new LyricToneData(source);
        }

        @Override
        public LyricToneData[] newArray(int size) {
            return new LyricToneData[size];
        }
    };
}
