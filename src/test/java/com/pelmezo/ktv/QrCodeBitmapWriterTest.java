package com.pelmezo.ktv;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrCodeBitmapWriterTest {

    @Test
    public void qrCodeBitmapDecodesBackToItsContent() throws Exception {
        String content = "https://m.vendor-a.example/stb1/qr/bind?mac=00:11:22:33:44:55";
        Bitmap bitmap = new QrCodeEncoder(content, 240, 240, 4).encode();

        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource luminance = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals(content, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(luminance))).getText());
    }
}
