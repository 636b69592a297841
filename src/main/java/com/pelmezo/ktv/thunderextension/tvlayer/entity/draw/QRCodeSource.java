/*
 * A QR code source whose content string is its key, so changing the content marks the source as
 * changed.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.entity.draw;

/**
 * 二维码生成bean
 */
public class QRCodeSource extends Source {
    public int size, padding;
    public String content;

    public QRCodeSource() {
        super(OPT_QRCODE);
    }

    @Override
    public String getKey() {
        return content;
    }
}
