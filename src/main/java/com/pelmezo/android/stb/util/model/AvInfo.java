/*
 * Jackson-bound model of the reply from CommonHttpService.getAvInfo, where only the nested
 * "format" object is read. Unknown JSON keys are skipped at both levels. @Keep stops code
 * shrinking from removing or renaming the classes and accessors that reflection binds to.
 */
package com.pelmezo.android.stb.util.model;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@Keep
public class AvInfo {

    /**
     * Stays null when the JSON has no format key.
     */
    private Format format;

    public Format getFormat() {
        return format;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Keep
    public static class Format{
        /**
         * The int counts default to 0 when their key is absent, so a real 0 can't be told apart
         * from a missing value.
         */
        private int nb_programs;
        private int nb_streams;
        private int probe_score;
        /**
         * Kept as strings, not numbers, so callers must parse bit_rate, duration, size and
         * start_time themselves; absent keys leave null.
         */
        private String bit_rate;
        private String duration;
        private String format_long_name;

        private String format_name;
        private String size;
        private String start_time;

        /**
         * Jackson takes the JSON name from the accessor: getBit_rate drops "get" and lowercases
         * the first letter, giving bit_rate, so renaming an accessor changes the key it binds.
         */
        public String getBit_rate() {
            return bit_rate;
        }

        public String getDuration() {
            return duration;
        }

        public String getFormat_long_name() {
            return format_long_name;
        }

        public String getFormat_name() {
            return format_name;
        }

        public int getNb_programs() {
            return nb_programs;
        }

        public int getNb_streams() {
            return nb_streams;
        }

        public int getProbe_score() {
            return probe_score;
        }

        public String getSize() {
            return size;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setBit_rate(String bit_rate) {
            this.bit_rate = bit_rate;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setFormat_long_name(String format_long_name) {
            this.format_long_name = format_long_name;
        }

        public void setFormat_name(String format_name) {
            this.format_name = format_name;
        }

        public void setNb_programs(int nb_programs) {
            this.nb_programs = nb_programs;
        }

        public void setNb_streams(int nb_streams) {
            this.nb_streams = nb_streams;
        }

        public void setProbe_score(int probe_score) {
            this.probe_score = probe_score;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }
    }
}
