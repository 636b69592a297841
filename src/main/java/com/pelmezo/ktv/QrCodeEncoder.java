package com.pelmezo.ktv;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;

import java.util.Collections;

/**
 * 把内容编成给定宽高、留白(模块数)的二维码图片
 */
public class QrCodeEncoder {
    private final String content;
    private final int width;
    private final int height;
    private final int margin;

    public QrCodeEncoder(String content, int width, int height, int margin) {
        this.content = content;
        this.width = width;
        this.height = height;
        this.margin = margin;
    }

    public Bitmap encode() throws WriterException {
        return new QrCodeBitmapWriter().encode(content, BarcodeFormat.QR_CODE, width, height,
                Collections.singletonMap(EncodeHintType.MARGIN, margin));
    }
}
