/*
 * Draws a block of wrapped text inside a box of fixed width, with padding, optionally over a
 * background bean. The first draw that gets past the null-text and width checks works out the
 * layout, text position and background size, draws them, and saves them in a DrawStateCache. Every
 * later draw replays that cache, so padding or bg changes made after it are not seen. Padding
 * sides left at zero can be taken from a background that provides padding. A height of zero or
 * less makes the box fit the text.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.draw.model;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.TextInfo;

/**
 * 文本Bean
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TextBean extends AbsBoundedBean {
    public final String text;
    public final boolean centerH;
    public final boolean centerV;
    public final int x;
    public final int y;
    public final int w;
    public final int h;
    public final int size;
    public final int color;
    public int paddingL;
    public int paddingR;
    public int paddingT;
    public int paddingB;
    public int maxLines;
    /**
     * Not set by the constructor. It is sized to the box through setBound, and may change its own
     * bound while drawing; that bound is read back afterwards.
     */
    public AbsBoundedBean bg;

    private DrawStateCache cache;

    private class DrawStateCache {
        int textX;
        int textY;
        int textW;
        int textH;
        int bgW;
        int bgH;
        StaticLayout layout;

        /**
         * Re-applies the background size settled on during the first draw, so a background that
         * resized itself is redrawn at that size.
         */
        void draw(Canvas canvas) {
            if (bgW > 0 && bgH > 0 && bg != null) {
                bg.setBound(x, y, bgW, bgH);
                bg.draw(canvas);
            }

            if (textW > 0 && textH > 0 && layout != null) {
                canvas.save();
                canvas.translate(textX, textY);
                layout.draw(canvas);
                canvas.restore();
            }
        }

    }

    public TextBean(TextInfo info) {
        x = info.x;
        y = info.y;
        w = info.w;
        h = info.h;
        size = info.size;
        color = info.color;
        centerH = info.centerH;
        centerV = info.centerV;
        paddingL = info.paddingL;
        paddingR = info.paddingR;
        paddingT = info.paddingT;
        paddingB = info.paddingB;
        maxLines = info.maxLines;
        text = info.text;
    }

    @Override
    public void draw(Canvas canvas) {

        if (cache != null) {
            cache.draw(canvas);
            return;
        }

        if (text == null) {
            return;
        }

        int width = w;
        int height = h;

        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(size);
        paint.setColor(color);

        // StaticLayout wraps to a fixed width, so only the height may be left for the content to
        // decide.
        if (width <= 0) {
            Logger.error("width of text must be explicitly given");
            return;
        }

        StaticLayout layout = null;

        // Copies the background's padding into the sides still at zero, and the copy is kept.
        // Example: a column PatchPictureBean with caps 12 and 8 high sets paddingT 12 and paddingB
        // 8.
        if (bg != null && (bg instanceof IPaddingProvider)) {

            Rect bgPadding = new Rect();
            if (((IPaddingProvider) bg).getPadding(bgPadding)) {

                if (paddingL == 0 && bgPadding.left > 0) {
                    paddingL = bgPadding.left;
                }

                if (paddingT == 0 && bgPadding.top > 0) {
                    paddingT = bgPadding.top;
                }

                if (paddingR == 0 && bgPadding.right > 0) {
                    paddingR = bgPadding.right;
                }

                if (paddingB == 0 && bgPadding.bottom > 0) {
                    paddingB = bgPadding.bottom;
                }
            }
        }

        int innerWidth = width - paddingL - paddingR;
        int textX = x + paddingL;
        int textH = 0;
        int textW = 0;
        int textY = 0;

        // The assignment to textH happens only when a height is given; in that case the space left
        // after vertical padding must be positive.
        if (innerWidth > 0 && (height <= 0 || (textH = height - paddingT - paddingB) > 0)) {
            if (height > 0) {
                // Limits the lines to what fits. Example: textH 50 and line height 16 give 3
                // lines, replacing an unset maxLines or any value above 3. If the box is no taller
                // than one line, maxLines is left unchanged.
                int lineHeight = (int) (paint.getFontMetrics().bottom - paint.getFontMetrics().top);
                if (lineHeight > 0 && textH > lineHeight) {
                    int fitLines = textH / lineHeight;
                    if (maxLines <= 0 || fitLines < maxLines) {
                        maxLines = fitLines;
                    }
                }
            }

            // StaticLayout.Builder needs API 23; through it, text beyond maxLines is cut with an
            // ellipsis at the end.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StaticLayout.Builder b = StaticLayout.Builder.obtain(text, 0, text.length(), paint, innerWidth);
                b.setAlignment(Layout.Alignment.ALIGN_NORMAL);

                if (maxLines > 0) {
                    b.setMaxLines(maxLines);
                    b.setEllipsize(TextUtils.TruncateAt.END);
                }
                layout = b.build();
            } else {
                if (maxLines > 0) {
                    Logger.warn("maxLines setting is not supported and will be ignored before M");
                }
                layout = new StaticLayout(text, paint, innerWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            }


            // textW is the widest laid-out line, used for centring.
            int lc = layout.getLineCount();
            textW = 0;
            for (int i = 0; i < lc; i++) {
                textW = (int) Math.max(textW, layout.getLineWidth(i));
            }

            // Example: innerWidth 100 and textW 60 shift the text right by 20.
            if (centerH && textW < innerWidth) {
                textX = x + paddingL + (innerWidth - textW) / 2;
            }

            if (height <= 0) {
                textH = layout.getHeight();
                textY = y + paddingT;
                height = textH + paddingT + paddingB;
            } else {
                int layoutH = layout.getHeight();
                // Example: textH 50 and layoutH 20 place the text 15 below the top padding.
                // Afterwards textH holds the drawn layout height.
                if (centerV && layoutH < textH) {
                    textY = y + paddingT + textH / 2 - layoutH / 2;
                } else {
                    textY = y + paddingT;
                }
                textH = layoutH;
            }
        }

        cache = new DrawStateCache();

        // The background is drawn first so the text appears on top. Its bound is read back because
        // a bean such as PatchPictureBean may resize itself.
        if (width > 0 && height > 0 && bg != null) {

            bg.setBound(x, y, width, height);
            bg.draw(canvas);

            Rect bgBound = new Rect();
            bg.getBound(bgBound);

            int bgW = bgBound.width();
            int bgH = bgBound.height();

            // Re-centres the text within the background's actual width. Example: bgW 140 with
            // padding 10 on each side gives innerBgWidth 120, so the text's centre sits at x + 70.
            if (innerWidth > 0 && bgW > 0 && bgW != width && centerH) {
                int innerBgWidth = bgW - paddingL - paddingR;
                if (innerBgWidth > innerWidth) {
                    textX = x + paddingL + innerBgWidth / 2 - textW / 2;
                }
            }

            if (textH > 0 && bgH > 0 && bgH != height && centerV) {
                int innerBgHeight = bgH - paddingT - paddingB;
                if (innerBgHeight > textH) {
                    textY = y + paddingT + innerBgHeight / 2 - textH / 2;
                }
            }

            cache.bgW = bgW;
            cache.bgH = bgH;
        }

        if (innerWidth > 0 && textH > 0 && layout != null) {
            canvas.save();
            canvas.translate(textX, textY);
            layout.draw(canvas);
            canvas.restore();
        }

        cache.textX = textX;
        cache.textY = textY;
        cache.textH = textH;
        // Replay checks the stored width only for being positive, so the inner width is stored.
        cache.textW = innerWidth;
        cache.layout = layout;
    }

    /**
     * Reports the box as constructed; it does not reflect a fitted height or the background's
     * size.
     */
    @Override
    boolean getBound(Rect rect) {
        rect.left = x;
        rect.right = x + w;
        rect.top = y;
        rect.bottom = y + h;
        return true;
    }

    @Override
    boolean setBound(int x, int y, int w, int h) {
        Logger.error("setBound is not supported by TextBean");
        return false;
    }

}
