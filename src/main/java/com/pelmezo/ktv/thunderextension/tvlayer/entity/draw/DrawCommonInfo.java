/*
 * Base type for the drawable descriptions, from which Jackson picks a subclass using the JSON
 * "type" property. The six names map to the picture, text, colour, nine-patch, animation and list
 * classes, and the TYPE_ constants repeat those same strings, so the annotation entries and the
 * constants must be kept in step. Unknown JSON fields are ignored.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.entity.draw;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * 公共绘图信息
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSubTypes({
        // Each name here must equal the JSON "type" value for Jackson to choose the class.
        @JsonSubTypes.Type(name = "PICTURE", value = PictureInfo.class),
        @JsonSubTypes.Type(name = "TEXT", value = TextInfo.class),
        @JsonSubTypes.Type(name = "COLOR", value = ColorInfo.class),
        @JsonSubTypes.Type(name = "PATCH", value = PatchPictureInfo.class),
        @JsonSubTypes.Type(name = "ANIMATE", value = AnimationListInfo.class),
        @JsonSubTypes.Type(name = "LIST", value = DrawListInfo.class),
})
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, property = "type", use = JsonTypeInfo.Id.NAME)
public class DrawCommonInfo {

    public static final String TYPE_PICTURE = "PICTURE";
    public static final String TYPE_TEXT = "TEXT";
    public static final String TYPE_COLOR = "COLOR";
    public static final String TYPE_PATCH = "PATCH";
    public static final String TYPE_ANIMATE = "ANIMATE";
    public static final String TYPE_LIST = "LIST";

}
