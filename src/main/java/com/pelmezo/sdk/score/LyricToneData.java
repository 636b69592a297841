/*
 * One pitch segment of a lyric, holding start and end time, start and end pitch, and a
 * sentence-start flag. It has no setters and can be passed through an Android Parcel. CREATOR
 * rebuilds instances through the Parcel constructor, which must read fields in the order
 * writeToParcel writes them.
 */
package com.pelmezo.sdk.score;

import android.os.Parcel;
import android.os.Parcelable;

public class LyricToneData implements Parcelable {
    private long startTime; //该语调的起始时间
    private long endTime; //该语调的结束时间
    private int pitch; //该语调的音高数值
    private int endPitch; //该语调结束时的音高
    private boolean sentenceStart; // 句首标志(休止符)

    public LyricToneData(long startTime, long endTime, int pitch, int endPitch, boolean sentenceStart) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.pitch = pitch;
        this.endPitch = endPitch;
        this.sentenceStart = sentenceStart;
    }

    /**
     * Leaves every field at its default: times and pitches are zero and the flag is false.
     */
    public LyricToneData() {
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getEndPitch() {
        return endPitch;
    }

    public int getPitch() {
        return pitch;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isSentenceStart() {
        return sentenceStart;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.pitch);
        dest.writeInt(this.endPitch);
        // The flag is stored as byte 1 or 0. The reader treats any nonzero byte as true.
        dest.writeByte((byte) (sentenceStart?1:0));
    }

    /**
     * Reads two longs, two ints and then one byte, mirroring writeToParcel. Changing either side
     * alone misaligns every later field.
     */
    protected LyricToneData(Parcel in) {
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.pitch = in.readInt();
        this.endPitch = in.readInt();
        this.sentenceStart = in.readByte() != 0;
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
