/*
 * Parcelable pairing of a Surface with an int id, where the id alone decides equality and hash, so
 * wrappers of different surfaces that share an id are equal. writeToParcel writes the surface and
 * then the id, and CREATOR's Parcel constructor reads them back in that same order.
 */
package com.pelmezo.android.stb.util.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.Surface;

import androidx.annotation.Keep;

@Keep
public class SurfaceFrameInfo implements Parcelable {
    private Surface surface;
    private int id;

    public SurfaceFrameInfo(Surface surface, int id) {
        this.surface = surface;
        this.id = id;
    }

    public SurfaceFrameInfo(Surface surface) {
        this.surface = surface;
        // A null surface leaves id at 0, so all such instances equal each other.
        if (surface!=null) {
            this.id = surface.hashCode();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.surface, flags);
        dest.writeInt(this.id);
    }

    protected SurfaceFrameInfo(Parcel in) {
        // Reads must mirror writeToParcel's order; swapping them would misread the parcel.
        this.surface = in.readParcelable(Surface.class.getClassLoader());
        this.id = in.readInt();
    }

    public int getId() {
        return id;
    }

    public Surface getSurface() {
        return surface;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SurfaceFrameInfo that = (SurfaceFrameInfo) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public static final Creator<SurfaceFrameInfo> CREATOR = new Creator<SurfaceFrameInfo>() {
        @Override
        public SurfaceFrameInfo createFromParcel(Parcel source) {
            return new SurfaceFrameInfo(source);
        }

        @Override
        public SurfaceFrameInfo[] newArray(int size) {
            return new SurfaceFrameInfo[size];
        }
    };

    /**
     * Replaces only the surface; id is not recomputed, so equality keeps following the old id.
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public String toString() {
        return "SurfaceFrameInfo{" +
                "surface=" + surface +
                ", id=" + id +
                '}';
    }
}
