/*
 * Jackson-bound data model for a detail record. The record has a name, a title, an integer
 * specialWindow, a background, an autoType string list and a list of MvBean. Each MvBean holds a
 * frame image string and a list of FieldBean rectangles given as integer x, y, width and height.
 * Every level ignores unknown JSON properties, so extra keys do not break parsing. Jackson binds
 * values through the public getter and setter pairs by property name. All three classes implement
 * Serializable so a whole tree can be written with Java serialization.
 */
package com.pelmezo.ktv.thunderjni.dreamland;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@Keep
@JsonIgnoreProperties(ignoreUnknown = true)
public class DreamLandDetailInfo implements Serializable {

    private String name;
    private String title;
    /**
     * A primitive int, so it reads 0 when absent from the JSON.
     */
    private int specialWindow;
    private String background;
    /**
     * These lists stay null when the key is missing, so callers must null-check before iterating.
     */
    private List<String> autoType;
    private List<MvBean> mv;
    private String thumbnailPath;

    public List<String> getAutoType() {
        return autoType;
    }

    public String getBackground() {
        return background;
    }

    public List<MvBean> getMv() {
        return mv;
    }

    public String getName() {
        return name;
    }

    public int getSpecialWindow() {
        return specialWindow;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getTitle() {
        return title;
    }

    public void setAutoType(List<String> autoType) {
        this.autoType = autoType;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setMv(List<MvBean> mv) {
        this.mv = mv;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSpecialWindow(int specialWindow) {
        this.specialWindow = specialWindow;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        // Nested lists print through their own toString, so the whole tree appears in one string.
        return "DreamLandDetailInfo{" +
                "name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", specialWindow=" + specialWindow +
                ", background='" + background + '\'' +
                ", autoType=" + autoType +
                ", mv=" + mv +
                ", thumbnailPath='" + thumbnailPath + '\'' +
                '}';
    }

    @Keep
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MvBean implements Serializable {
        /**
         * The property name comes from setFrameimage/getFrameimage, so the JSON key must be
         * exactly "frameimage".
         */
        private String frameimage;
        private List<FieldBean> field;

        public List<FieldBean> getField() {
            return field;
        }

        public String getFrameimage() {
            return frameimage;
        }

        public void setField(List<FieldBean> field) {
            this.field = field;
        }

        public void setFrameimage(String frameimage) {
            this.frameimage = frameimage;
        }

        @Override
        public String toString() {
            return "MvBean{" +
                    "frameimage='" + frameimage + '\'' +
                    ", field=" + field +
                    '}';
        }

        @Keep
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class FieldBean implements Serializable {

            /**
             * All four coordinates default to 0 when missing, giving an empty rectangle at the
             * origin.
             */
            private int x;
            private int y;
            private int width;
            private int height;

            public int getHeight() {
                return height;
            }

            public int getWidth() {
                return width;
            }

            public int getX() {
                return x;
            }

            public int getY() {
                return y;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setWidth(int width) {
                this.width = width;
            }

            public void setX(int x) {
                this.x = x;
            }

            public void setY(int y) {
                this.y = y;
            }

            @Override
            public String toString() {
                return "FieldBean{" +
                        "x=" + x +
                        ", y=" + y +
                        ", width=" + width +
                        ", height=" + height +
                        '}';
            }
        }
    }
}
