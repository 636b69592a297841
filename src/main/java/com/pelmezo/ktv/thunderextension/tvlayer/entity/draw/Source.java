/*
 * Abstract description of where a drawable's image comes from. Jackson picks StoreSource or
 * QRCodeSource from the existing "opt" field, which each subclass constructor sets, so a
 * serialized object carries its type without an extra property. getKey gives the identity used to
 * tell whether a source has changed.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.entity.draw;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 来源类-绘制对象的来源(抽象类、描述绘制所需要的对象来源信息)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSubTypes({
        @JsonSubTypes.Type(name = "store", value = StoreSource.class),
        @JsonSubTypes.Type(name = "qrcode", value = QRCodeSource.class),
})
@JsonTypeInfo(include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "opt", use = JsonTypeInfo.Id.NAME)
public abstract class Source {
    public static final String OPT_STORE = "store";
    public static final String OPT_QRCODE = "qrcode";
    // Holds OPT_STORE or OPT_QRCODE and doubles as the JSON type discriminator.
    public String opt;

    // Leaves opt null, so a subclass using this constructor must set opt itself.
    public Source() {

    }

    public Source(String option) {
        opt = option;
    }

    /**
     * 获取素材来源的唯一标志，用于标志素材来源是否发生了变化，需要子类实现
     * @return 唯一标志
     */
    @JsonIgnore
    public abstract String getKey();


    // Source-only marker grouping the OPT_ constants; it has no effect at run time.
    @Retention(RetentionPolicy.SOURCE)
    @interface OPTS{}
}
