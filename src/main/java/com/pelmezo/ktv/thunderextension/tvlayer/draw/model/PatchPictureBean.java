/*
 * Draws a picture built from patch bitmaps, looked up by key in a shared image map, in one of
 * three layouts chosen by info.mode: three pieces in a row, three in a column, or a 3x3 grid. The
 * end and corner pieces keep their natural size, and the middle pieces fill the space between
 * them, tiled or stretched as info.fillH and info.fillV say. While drawing, the bound can be
 * resized so the pieces fit, and the result is written back into info through setBound, so a later
 * getBound returns the size actually drawn. The bitmaps are resolved once and cached for both draw
 * and getPadding.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.draw.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.PatchPictureInfo;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.Source;

import java.util.Map;

/**
 * 九宫格图片Bean
 */
public class PatchPictureBean extends SimpleBoundedBean<PatchPictureInfo> implements IPaddingProvider {
    /**
     * Null until collectBitmaps first resolves every patch; after that it is reused as is.
     */
    private Bitmap[] mCollectedBitmaps;

    private Map<String, ImageBean> mBmpMap;

    public PatchPictureBean(PatchPictureInfo patchPictureInfo, Map<String, ImageBean> bmpMap) {
        super(patchPictureInfo);
        mBmpMap = bmpMap;
    }

    /**
     * Resolves the patches to bitmaps in patch order. A null patch, null key, missing map entry or
     * null image returns null without caching, so the next call tries again. Once a full array has
     * been built, it is returned for any later argument.
     */
    private Bitmap[] collectBitmaps(Source[] patches) {
        if (mCollectedBitmaps != null) {
            return mCollectedBitmaps;
        }

        int n = patches.length;
        Bitmap[] bitmaps = new Bitmap[n];

        for (int i = 0; i < n; i++) {
            Source p = patches[i];

            if (p == null) {
                return null;
            }

            String k = p.getKey();

            if (k == null) {
                return null;
            }

            ImageBean b = mBmpMap.get(k);

            if (b == null) {
                return null;
            }
            Bitmap r = (Bitmap) b.image;
            if (r == null) {
                return null;
            }

            bitmaps[i] = r;
        }

        mCollectedBitmaps = bitmaps;
        return mCollectedBitmaps;
    }

    /**
     * Expects the nine patches in row order: top-left, top-centre, top-right, then the middle row,
     * then the bottom row. The rows are drawn with drawH and the middle band with fillV.
     */
    private void draw9(Canvas canvas, Rect bound, Bitmap[] bitmaps) {
        if (bitmaps.length != 9) {
            return;
        }

        Bitmap tl = bitmaps[0];
        Bitmap tc = bitmaps[1];
        Bitmap tr = bitmaps[2];
        Bitmap cl = bitmaps[3];
        Bitmap cc = bitmaps[4];
        Bitmap cr = bitmaps[5];
        Bitmap bl = bitmaps[6];
        Bitmap bc = bitmaps[7];
        Bitmap br = bitmaps[8];

        // Example: top pieces 10 high, bottom pieces 12 high and a bound 50 high give centerH 50.
        // The bottom row then starts 38 below the top, leaving a 28-pixel middle band.
        int topH = Math.max(Math.max(tl.getHeight(), tc.getHeight()), tr.getHeight());
        int bottomH = Math.max(Math.max(bl.getHeight(), bc.getHeight()), br.getHeight());
        int centerH = Math.max(topH + bottomH, bound.height());
        int centerW = Math.max(Math.max(tl.getWidth() + tr.getWidth(), bl.getWidth() + br.getWidth()), bound.width());
        int leftW = cl.getWidth();
        int rightW = cr.getWidth();

        // The top row is confined to topH; drawH may widen bound, but centerW already covers both
        // corners.
        bound.right = bound.left + centerW;
        bound.bottom = bound.top + topH;
        drawH(canvas, bound, new Bitmap[]{tl, tc, tr});

        bound.bottom = bound.top + centerH;
        bound.top = bound.bottom - bottomH;
        drawH(canvas, bound, new Bitmap[]{bl, bc, br});
        // Each drawH call also calls setBound for its own row, so the whole grid's bound is
        // written back here afterwards.
        setBound(bound.left, bound.bottom - centerH, centerW, centerH);

        // fillV changes bound.top, so keep the bottom edge of the middle row
        int top = bound.top;
        // The middle band exists only if the bottom row starts below the top row. info.x here
        // equals bound.left because of the setBound call just above.
        if (top > info.y + topH) {
            bound.right = info.x + leftW;
            fillV(canvas, cl, bound, info.y + topH, top);

            bound.right = info.x + centerW;
            bound.left = info.x + centerW - rightW;
            fillV(canvas, cr, bound, info.y + topH, top);

            int left = bound.left;
            // The centre piece is drawn only if there is a gap between the left and right columns.
            // In tile mode it is cut into strips as wide as cc, and each strip is filled down the
            // band with fillV.
            if (left > info.x + leftW) {
                int centerCW = cc.getWidth();
                bound.left = info.x + leftW;
                switch (info.fillH) {
                    case PatchPictureInfo.FILL_TILE:
                        do {
                            bound.right = bound.left + centerCW;
                            if (bound.right > left) {
                                bound.right = left;
                            }
                            fillV(canvas, cc, bound, info.y + topH, top);
                            bound.left = bound.right;
                        } while (bound.left < left);
                        break;
                    case PatchPictureInfo.FILL_STRETCH:
                        bound.right = left;
                        fillV(canvas, cc, bound, info.y + topH, top);
                        break;
                }
            }
        }
    }

    /**
     * Draws left, centre and right pieces in a row. The height is set to exactly the tallest
     * piece, even if that shrinks the bound. The width only grows, to at least wl + wr. Example:
     * ends 6 wide in a bound 30 wide put the centre fill from left+6 to left+24.
     */
    private void drawH(Canvas canvas, Rect bound, Bitmap[] bitmaps) {
        if (bitmaps.length != 3) {
            return;
        }

        Bitmap l = bitmaps[0];
        Bitmap c = bitmaps[1];
        Bitmap r = bitmaps[2];
        int wl = l.getWidth();
        int hl = l.getHeight();
        int hc = c.getHeight();
        int wr = r.getWidth();
        int hr = r.getHeight();
        int maxH = Math.max(Math.max(hl, hc), hr);

        if (maxH != bound.height()) {
            bound.bottom = bound.top + maxH;
        }

        if (wl + wr > bound.width()) {
            bound.right = bound.left + wl + wr;
        }

        setBound(bound.left, bound.top, bound.width(), bound.height());

        Rect uv = new Rect();
        uv.top = bound.top;
        uv.bottom = bound.bottom;
        uv.left = bound.left;
        uv.right = bound.left + wl;
        // A null source rectangle makes drawBitmap scale the whole bitmap into uv.
        canvas.drawBitmap(l, null, uv, null);

        uv.right = bound.right;
        uv.left = uv.right - wr;
        canvas.drawBitmap(r, null, uv, null);

        int left = uv.left;
        // uv.left is now the right piece's left edge; if the two ends touch or overlap, nothing is
        // filled between them.
        if (left > bound.left + wl) {
            uv.left = bound.left + wl;
            fillH(canvas, c, uv, left);
        }
    }

    /**
     * Draws top, centre and bottom pieces in a column. The width is set to exactly the widest
     * piece, and the height grows to at least ht + hb. All three pieces are scaled to the full
     * bound width.
     */
    private void drawV(Canvas canvas, Rect bound, Bitmap[] bitmaps) {
        if (bitmaps.length != 3) {
            return;
        }

        Bitmap t = bitmaps[0];
        Bitmap c = bitmaps[1];
        Bitmap b = bitmaps[2];
        int wt = t.getWidth();
        int ht = t.getHeight();
        int wc = c.getWidth();
        int wb = b.getWidth();
        int hb = b.getHeight();
        int maxW = Math.max(Math.max(wt, wc), wb);

        if (maxW != bound.width()) {
            bound.right = bound.left + maxW;
        }

        if (ht + hb > bound.height()) {
            bound.bottom = bound.top + ht + hb;
        }

        setBound(bound.left, bound.top, bound.width(), bound.height());

        Rect uv = new Rect();
        uv.left = bound.left;
        uv.right = bound.right;
        uv.top = bound.top;
        uv.bottom = bound.top + ht;
        canvas.drawBitmap(t, null, uv, null);

        uv.bottom = bound.bottom;
        uv.top = uv.bottom - hb;
        canvas.drawBitmap(b, null, uv, null);

        if (uv.top > bound.top + ht) {
            fillV(canvas, c, uv, bound.top + ht, uv.top);
        }
    }

    /**
     * Fills from rect.left up to limit; rect.top and rect.bottom stay fixed. Example in tile mode:
     * width 8 from 20 to 45 draws at 20–28, 28–36, 36–44, then the whole bitmap squeezed into
     * 44–45. The do-while always draws at least once. An unknown fillH value draws nothing.
     */
    private void fillH(Canvas canvas, Bitmap pic, Rect rect, int limit) {
        int w = pic.getWidth();
        switch (info.fillH) {
            case PatchPictureInfo.FILL_TILE:
                do {
                    rect.right = rect.left + w;
                    if (rect.right > limit) {
                        rect.right = limit;
                    }
                    canvas.drawBitmap(pic, null, rect, null);
                    rect.left = rect.right;
                } while (rect.left < limit);

                break;
            case PatchPictureInfo.FILL_STRETCH:
                rect.right = limit;
                canvas.drawBitmap(pic, null, rect, null);
                break;
        }
    }

    /**
     * Vertical counterpart of fillH, using info.fillV. It moves rect.top as it goes, so when
     * tiling finishes rect.top ends at bottom.
     */
    private void fillV(Canvas canvas, Bitmap pic, Rect rect, int top, int bottom) {
        rect.top = top;
        int h = pic.getHeight();
        switch (info.fillV) {
            case PatchPictureInfo.FILL_TILE:
                do {
                    rect.bottom = rect.top + h;
                    if (rect.bottom > bottom) {
                        rect.bottom = bottom;
                    }
                    canvas.drawBitmap(pic, null, rect, null);
                    rect.top = rect.bottom;
                } while (rect.top < bottom);

                break;
            case PatchPictureInfo.FILL_STRETCH:
                rect.bottom = bottom;
                canvas.drawBitmap(pic, null, rect, null);
                break;
        }
    }

    /**
     * Draws nothing if info is null, a bitmap is unresolved or the mode is unknown. drawH, drawV
     * and draw9 also draw nothing unless the patch count is 3, 3 and 9.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect bound = new Rect();

        if (!getBound(bound)) {
            return;
        }
        Bitmap[] bitmaps = collectBitmaps(info.patches);

        if (bitmaps == null) {
            return;
        }

        switch (info.mode) {
            case PatchPictureInfo.MODE_H:
                drawH(canvas, bound, bitmaps);
                break;

            case PatchPictureInfo.MODE_V:
                drawV(canvas, bound, bitmaps);
                break;
            case PatchPictureInfo.MODE_9:
                draw9(canvas, bound, bitmaps);
                break;
        }

    }

    /**
     * Only the column layout reports padding: the top piece's height above and the bottom piece's
     * height below, so that content laid over it, such as TextBean text, stays clear of the caps.
     * The row and grid layouts report none.
     */
    @Override
    public boolean getPadding(Rect rect) {
        Bitmap[] bitmaps = collectBitmaps(info.patches);

        if (bitmaps == null) {
            return false;
        }

        switch (info.mode) {
            case PatchPictureInfo.MODE_H:
                return false;

            case PatchPictureInfo.MODE_V:
                rect.left = rect.right = 0;
                rect.top = bitmaps[0].getHeight();
                rect.bottom = bitmaps[2].getHeight();
                return true;
        }

        return false;
    }

}
