/*
 * Jackson-bound download key whose equality needs a non-empty musicno that matches exactly, plus
 * matching ish265 and resolution.
 */
package com.pelmezo.android.stb.util.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class DownloadParams {
    public String musicno;
    public String ish265;
    public String resolution;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DownloadParams that = (DownloadParams) o;
        // A null or empty musicno makes this unequal even to a copy with the same fields; only the
        // identity check above can still return true.
        if (TextUtils.isEmpty(musicno)){
            return false;
        }
        return musicno.equals(that.musicno) &&
                Objects.equals(ish265, that.ish265) &&
                Objects.equals(resolution, that.resolution);
    }

    @Override
    public int hashCode() {
        // Hashes all three fields, nulls included, so equal objects share a hash as the equals
        // contract needs.
        return Objects.hash(musicno, ish265, resolution);
    }

    @Override
    public String toString() {
        return "DownloadParams{" +
                "musicno='" + musicno + '\'' +
                ", ish265='" + ish265 + '\'' +
                ", resolution='" + resolution + '\'' +
                '}';
    }
}
