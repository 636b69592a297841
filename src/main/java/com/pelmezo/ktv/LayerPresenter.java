package com.pelmezo.ktv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.WriterException;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.thunderextension.jni.thunderapi.TDBitmapHelper;
import com.pelmezo.ktv.thunderextension.tvlayer.draw.model.DrawListBean;
import com.pelmezo.ktv.thunderextension.tvlayer.draw.model.ImageBean;
import com.pelmezo.ktv.thunderextension.tvlayer.draw.prompt.view.PromptView;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.DrawListInfo;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.QRCodeSource;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.Source;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.StoreSource;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图层区块的显示: 载入区块的图片(经来源链存入磁盘缓存)和二维码, 建成 DrawListBean 交给图层的 PromptView 画出;
 * 按区块名隐藏
 */
public class LayerPresenter {
    private final SourceProvider sources;
    private final Map<String, PromptView> views = new HashMap<>();
    /* 区块名 -> 所在图层与绘图元素 */
    private final Map<String, Section> sections = new LinkedHashMap<>();
    private AnimationCallback animationCallback;

    private static class Section {
        final String layer;
        final DrawListBean bean;

        Section(String layer, DrawListBean bean) {
            this.layer = layer;
            this.bean = bean;
        }
    }

    public LayerPresenter(Context context) {
        sources = new StoreSourceProvider(new SourceLoaderFactory(new DiskCacheSetup(context)));
    }

    public void setAnimationCallback(AnimationCallback callback) {
        animationCallback = callback;
    }

    public synchronized void attach(String layer, PromptView view) {
        views.put(layer, view);
    }

    public void show(int id, String layer, DrawListInfo info) {
        HashMap<String, ImageBean> images = new HashMap<>();
        for (Source source : sources.getSource(info).blockingIterable()) {
            Bitmap bitmap = load(source);
            if (bitmap != null) {
                images.put(source.getKey(), new ImageBean<>(ImageBean.FORMAT_BITMAP, bitmap));
            }
        }
        PromptView view;
        synchronized (this) {
            view = views.get(layer);
            Section old = sections.put(info.name, new Section(layer, new DrawListBean(info.name, info, images, view, animationCallback)));
            if (old != null) {
                old.bean.onRemoved();
            }
        }
        Logger.debug("LayerPresenter", "show " + id + " " + layer + "/" + info.name);
        view.postInvalidate();
    }

    public void hide(String name) {
        PromptView view;
        synchronized (this) {
            Section section = sections.remove(name);
            if (section == null) {
                return;
            }
            section.bean.onRemoved();
            view = views.get(section.layer);
        }
        view.postInvalidate();
    }

    public synchronized void draw(String layer, Canvas canvas) {
        for (Section section : sections.values()) {
            if (section.layer.equals(layer)) {
                section.bean.draw(canvas);
            }
        }
    }

    private static Bitmap load(Source source) {
        if (source instanceof QRCodeSource) {
            QRCodeSource qrCode = (QRCodeSource) source;
            try {
                return new QrCodeEncoder(qrCode.content, qrCode.size, qrCode.size, qrCode.padding).encode();
            } catch (WriterException e) {
                Logger.error("LayerPresenter", e);
                return null;
            }
        }
        return TDBitmapHelper.readBitmap(((StoreSource) source).path, true);
    }
}
