/*
 * Loads bitmaps from file paths, either through a native reader with an optional fallback to
 * Android's BitmapFactory, or by decoding an image and redrawing it shrunk to fit a target box
 * with a solid border around it. The framing path first swaps the box's width and height to match
 * the image's orientation. It scales only when the image overflows the box minus the border. It
 * returns a newly drawn bitmap and recycles the decoded one, so callers must use only the returned
 * bitmap.
 */
package com.pelmezo.ktv.thunderextension.jni.thunderapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.pelmezo.android.stb.util.log.Logger;

public class TDBitmapHelper {
    private static native Bitmap ReadBitmap(String path);

    private static native void native_init();

    private static Bitmap createBitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * An empty or null path returns null without calling the native reader; with sw true, a null
     * native result falls back to BitmapFactory.decodeFile.
     */
    public static Bitmap readBitmap(String path, boolean sw) {
        if (TextUtils.isEmpty(path)) {
            Logger.info("path is empty");
            return null;
        }

        Bitmap bmp = ReadBitmap(path);

        if (sw && bmp == null) {
            bmp = BitmapFactory.decodeFile(path);
        }

        return bmp;
    }

    public static Bitmap readBitmap(String path, int width, int height, int borderWidth, int borderColor) {
        if (borderWidth < 0) {
            borderWidth = 0;
        }

        // A negative border counts as zero, and the box must be more than twice the border in each
        // direction, so that a drawable area remains.
        if ((height <= borderWidth * 2)
                || (width <= borderWidth * 2)
                || (path == null)) {
            return null;
        }

        // bitmap取得原图
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp == null) {
            return null;
        }
        int picWidth = bmp.getWidth();
        int picHeight = bmp.getHeight();
        if ((picWidth <= 0) || (picHeight <= 0)) {
            return null;
        }

        // 在目标范围内宽高等比缩放
        // 调整 目标显示范围 范围和宽高保持一致
        if (((width > height) && (picWidth < picHeight))
                || ((width < height) && (picWidth > picHeight))) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        /** 相对于（有效）显示区长宽 */
        int destWidth = width - (2 * borderWidth);
        int destHeight = height - (2 * borderWidth);
        boolean widthIsBiger = (picWidth > destWidth) ? true : false; // 宽度是否相对显示区偏大
        boolean heigthIsBiger = (picHeight > destHeight) ? true : false; // 是否相对显示区偏高
        boolean adjusted = false;
        if (widthIsBiger || heigthIsBiger) {
            adjusted = true;
        }

        // A picture that already fits and needs no border comes back as decoded, with no copy and
        // no recycle.
        if ((adjusted == false) && (borderWidth == 0)) {
            return bmp;
        }

        // 需要相对于（有效）目的画面调整大小
        if (adjusted) {
            // 两个方向有一个比有效显示区大，minus
            boolean minus = (((widthIsBiger) && (heigthIsBiger == false))
                    || ((widthIsBiger) && (heigthIsBiger) && (picWidth * destHeight > picHeight * destWidth))) ? true
                    : false;
            // 宽超出
            if (minus) {
                picHeight = (picHeight * destWidth) / picWidth;
                picWidth = destWidth;
            } else {
                picWidth = (picWidth * destHeight) / picHeight;
                picHeight = destHeight;
            }
        }

        // 加上Padding
        picWidth += 2 * borderWidth;
        picHeight += 2 * borderWidth;

        // 创建bitmap
        Bitmap.Config config = bmp.getConfig();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Bitmap ret_bmp = Bitmap.createBitmap(picWidth, picHeight, config);
        Canvas canvas = new Canvas(ret_bmp);

        if (borderWidth > 0) {
            canvas.drawColor(borderColor);
            Rect dst = new Rect(borderWidth, borderWidth, picWidth - borderWidth, picHeight - borderWidth);
            canvas.drawBitmap(bmp, null, dst, paint);
        } else {
            Rect dst = new Rect(0, 0, picWidth, picHeight);
            canvas.drawBitmap(bmp, null, dst, paint);
        }
        // The decoded source is recycled after it is drawn, so it must not be reused by anyone.
        bmp.recycle();

        return ret_bmp;
    }
}
