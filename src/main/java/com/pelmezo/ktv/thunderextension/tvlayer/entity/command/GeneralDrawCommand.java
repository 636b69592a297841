package com.pelmezo.ktv.thunderextension.tvlayer.entity.command;

import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.DrawCommonInfo;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.DrawListInfo;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.PictureInfo;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.QRCodeSource;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.StoreSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通用图层绘制命令: 在图层(layer)上显示或隐藏若干区块(section), 每个区块是一组绘图信息
 */
public class GeneralDrawCommand extends BaseCommandInfo {
    public static final String COMMAND = "general_draw";
    private static final AtomicInteger nextId = new AtomicInteger();

    public GeneralDrawRequest request;

    public static class GeneralDrawRequest {
        public int id;
        public String layer;
        public String opt;
        public List<DrawListInfo> sections = new ArrayList<>();
    }

    public static Builder builder(String layer) {
        return new Builder(layer);
    }

    public static class Builder {
        private final GeneralDrawCommand command = new GeneralDrawCommand();
        private DrawListInfo section;

        private Builder(String layer) {
            command.command = COMMAND;
            command.request = new GeneralDrawRequest();
            command.request.id = nextId.incrementAndGet();
            command.request.layer = layer;
        }

        public Builder display(String display) {
            command.display = display;
            return this;
        }

        public Builder show() {
            command.request.opt = "show";
            return this;
        }

        public Builder hide() {
            command.request.opt = "hide";
            return this;
        }

        public Builder newSection(String name) {
            section = new DrawListInfo();
            section.name = name;
            section.list = new ArrayList<>();
            command.request.sections.add(section);
            return this;
        }

        /**
         * 图片: 位置、宽高(0为图片宽高乘scale)、路径(本地路径或URL)、遮罩、循环次数、播放完隐藏、启用回调、缩放类型、位置、缩放比例
         */
        public Builder addPicture(int x, int y, int w, int h, String path, String mask, int repeatCount,
                                  boolean hideOnEnd, boolean useCallback, int scaleType, int[] picGravity, float scale) {
            PictureInfo info = new PictureInfo();
            info.x = x;
            info.y = y;
            info.w = w;
            info.h = h;
            info.path = new StoreSource(path);
            info.mask = mask == null ? null : new StoreSource(mask);
            info.repeatCount = repeatCount;
            info.hideOnEnd = hideOnEnd;
            info.useCallback = useCallback;
            info.scaleType = scaleType;
            info.picGravity = picGravity;
            info.scale = scale;
            return add(info);
        }

        /**
         * 二维码: 位置、边长、留白、内容
         */
        public Builder addQrCode(int x, int y, int size, int padding, String content) {
            QRCodeSource source = new QRCodeSource();
            source.size = size;
            source.padding = padding;
            source.content = content;
            PictureInfo info = new PictureInfo();
            info.x = x;
            info.y = y;
            info.w = info.h = size;
            info.path = source;
            info.scale = 1;
            return add(info);
        }

        private Builder add(DrawCommonInfo info) {
            section.list.add(info);
            return this;
        }

        public GeneralDrawCommand build() {
            return command;
        }
    }
}
