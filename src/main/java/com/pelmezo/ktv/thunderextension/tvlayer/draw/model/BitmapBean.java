/*
 * Draws one picture from a shared key-to-image map onto a canvas, at the place and size given by
 * its PictureInfo. The image is looked up on every draw by the key of info.path. APNG entries are
 * not drawn here; other entries are cast to Bitmap. When a mask image is present, the picture is
 * clipped to the mask's alpha. Without a mask, the picture is stretched for FIT_XY, or otherwise
 * fitted and aligned by gravity inside a zone. The Animatable methods act on the image found by
 * the last draw.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.draw.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.AnimationCallback;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.BoundedInfo;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.ImageDisplayInfo;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.PictureInfo;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.Source;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.StoreSource;

import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown=true)
public class BitmapBean extends SimpleBoundedBean<PictureInfo> implements Animatable {
	/**
	 * Key-to-image map shared with other beans and set after construction; draw returns early
	 * while it is null.
	 */
	public HashMap<String, ImageBean> imageMap;
	private String orgPath;
	/**
	 * Holds the entry found by the last draw, so isRunning, start and stop do nothing until a draw
	 * has found an image.
	 */
	private ImageBean imageBean = null;
	private AnimationCallback animationCallback = null;
	private Callback callback;



	public BitmapBean(PictureInfo info, Callback callback) {
		super(info);
		this.callback = callback;
		Source src = info.path;
		if(src instanceof StoreSource)
			orgPath = ((StoreSource)src).path;
	}

	private void drawBitmap(Canvas canvas, Bitmap bitmap) {
		// A missing mask, mask key or map entry leaves mask null and takes the unmasked path.
		String maskKey = info.mask == null ? null : info.mask.getKey();
		ImageBean maskBean = maskKey == null ? null : imageMap.get(maskKey);
		Bitmap mask = maskBean == null ? null : (Bitmap) maskBean.image;
		
		if(mask == null) {
			int st = info.scaleType;
			if(st == ImageDisplayInfo.FIT_XY) {
				// A zero w or h falls back to the bitmap's own size times info.scale; e.g. a
				// 200-pixel-wide bitmap at scale 1.5 with w 0 spans 300 pixels.
				int w = info.w == 0 ? (int) (bitmap.getWidth() * info.scale) : info.w;
				int h = info.h == 0 ? (int) (bitmap.getHeight() * info.scale) : info.h;
				canvas.drawBitmap(bitmap, null,
						new RectF(info.x, info.y, w + info.x, h + info.y), null);
			} else {
				// For other scale types the zone is info.w by info.h times info.scale; unlike
				// FIT_XY, a zero w here gives a zero-width zone.
				int w = (int) (info.w * info.scale);
				int h = (int) (info.h * info.scale);
				drawBitmap(canvas,bitmap,info.x,info.y,w,h,st,info.picGravity);
			}
			
		} else {
			// On the masked path the area defaults to the mask's size when w or h is zero, and
			// info.scale is not applied.
			int w = info.w == 0 ? mask.getWidth() : info.w;
			int h = info.h == 0 ? mask.getHeight() : info.h;
			RectF rectf = new RectF(info.x, info.y, w + info.x, h + info.y);
			// The picture is drawn into an offscreen layer, so that DST_IN keeps its pixels only
			// where the mask is opaque; restore then composites that layer onto the canvas.
			canvas.saveLayer(rectf, null, Canvas.MATRIX_SAVE_FLAG
					| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
					| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
					| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			canvas.drawBitmap(bitmap, null, rectf, null);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawBitmap(mask, null, rectf, p);
			canvas.restore();
		}
		
		
	}
	
	
	/**
	 * Returns a rectangle at the origin sized to the bitmap times ratio, truncated to whole
	 * pixels.
	 */
	private Rect getRectWithRatio(Bitmap bmp, float ratio) {
		if (bmp == null) {
			Logger.info("bmp is null");
			return null;
		}

		int w = (int) (bmp.getWidth() * ratio);
		int h = (int) (bmp.getHeight() * ratio);

		return new Rect(0, 0, w, h);
	}
	
	/**
	 * Scales every edge of src by ratio, truncating each; it maps a crop window from scaled
	 * coordinates back into bitmap pixels.
	 */
	private Rect getRectWithRatio(Rect src, float ratio) {
		if (src == null) {
			Logger.info("bmp is null");
			return null;
		}
		Logger.info("ratio is " + ratio);
		int left = (int) (src.left * ratio);
		int top = (int) (src.top * ratio);
		int right = (int) (src.right * ratio);
		int bottom = (int) (src.bottom * ratio);

		return new Rect(left, top, right, bottom);
	}
	@Override
	public void draw(Canvas canvas) {
		if(info == null || imageMap == null) 
			return;
		Source src = info.path;
		if(src == null)
			return;
		
		String key = src.getKey();
		
		if(TextUtils.isEmpty(key))
			return;
		imageBean =  imageMap.get(key);
		if(imageBean == null) 
			return;
		
		// APNG entries are skipped here; every other format is expected to hold a Bitmap.
		switch (imageBean.format) {
		case ImageBean.FORMAT_APNG:
			break;
		default:
			Bitmap bitmap = (Bitmap) imageBean.image;
			if(bitmap == null)
				return;
			drawBitmap(canvas, bitmap);
			break;
		}
	}


	@Override
	public boolean isRunning() {
		if(imageBean == null)
			return false;
		if(imageBean.image instanceof Animatable)
			return ((Animatable)imageBean.image).isRunning();
		return false;
	}
	
	public void setAnimationCallback(AnimationCallback callback){
		animationCallback = callback;
	}

	@Override
	public void start() {
		if(imageBean == null)
			return;
		if(imageBean.image instanceof Animatable){
			Animatable a = (Animatable)imageBean.image;
			if(!a.isRunning())
				a.start();
		}

	}

	@Override
	public void stop() {
		if(imageBean == null)
			return;
		if(imageBean.image instanceof Animatable){
			Animatable a = (Animatable)imageBean.image;
			if(a.isRunning())
				a.stop();
		}
	}
	
	/**
	 * 绘制图片实现
	 */
	private void drawBitmap(Canvas canvas, Bitmap bmp, int x, int y, int zoneW,
			int zoneH, int scaleType, int[] gravity) {
		// Fits the bitmap into the zone at (x, y) of size zoneW by zoneH. When the scaled image
		// overflows, it crops the image by gravity; otherwise it places the whole image by
		// gravity.
		if (canvas == null || bmp == null) {
			Logger.info("canvas is " + canvas + ",bmp is " + bmp);
			return;
		}
		Rect scaleRect = new Rect();
		float ratio = 1;
		// gravity holds the vertical value first and the horizontal value second.
		int vertical_gravity = gravity[0];
		int horizontal_gravity = gravity[1];

		Logger.info("zoneW is " + zoneW + ",zoneH is " + zoneH);
		Logger.info("bmp.getWidth() is " + bmp.getWidth() + ",bmp.getHeight() is "
				+ bmp.getHeight());
		
		// A bitmap that already fits the zone, or the KEEP_SRC type, is drawn at its own size.
		if ((bmp.getWidth() <= zoneW && bmp.getHeight() <= zoneH)
				|| scaleType == ImageDisplayInfo.KEEP_SRC) {
			ratio = 1f;
			scaleRect = getRectWithRatio(bmp, ratio);
		} else {
			float zoneRatio = zoneW / (float) zoneH;
			float imageRatio = bmp.getWidth() / (float) bmp.getHeight();

			// When the zone is relatively wider than the image, FIT_LONG scales by height, so the
			// whole image fits, and FIT_SHORT scales by width, so the zone is filled. E.g. a
			// 400x200 zone and an 800x800 bitmap give 200x200 for FIT_LONG and 400x400 for
			// FIT_SHORT.
			boolean zoneIsLong = zoneRatio >= imageRatio;

			if (zoneIsLong) {
				if (scaleType == ImageDisplayInfo.FIT_LONG) {
					ratio = zoneH / (float) bmp.getHeight();
					scaleRect = getRectWithRatio(bmp, ratio);
				} else if (scaleType == ImageDisplayInfo.FIT_SHORT) {
					ratio = zoneW / (float) bmp.getWidth();
					scaleRect = getRectWithRatio(bmp, ratio);
				}
			} else {
				if (scaleType == ImageDisplayInfo.FIT_LONG) {
					ratio = zoneW / (float) bmp.getWidth();
					scaleRect = getRectWithRatio(bmp, ratio);
				} else if (scaleType == ImageDisplayInfo.FIT_SHORT) {
					ratio = zoneH / (float) bmp.getHeight();
					scaleRect = getRectWithRatio(bmp, ratio);
				}
			}

		}

		Logger.info("scaleRect.width() is " + scaleRect.width()
				+ ",scaleRect.height() is " + scaleRect.height());

		Rect rect = new Rect();
		Rect srcRect = new Rect();
		RectF rectF = new RectF();

		// flag 1 means the scaled image overflows the zone on some axis. Then rect becomes a crop
		// window in scaled coordinates. With flag 0, the whole image is placed directly in rectF.
		int flag = ((scaleRect.width() > zoneW || scaleRect.height() > zoneH)) ? 1
				: 0;
		// 居左
		if (horizontal_gravity == Gravity.START) {
			if (flag == 1) {
				rect.left = 0;
				rect.right = rect.left
						+ (scaleRect.width() > zoneW ? zoneW : scaleRect
								.width());
			} else {
				rectF.left = x;
				rectF.right = rectF.left + scaleRect.width();
			}
			// 居中
		} else if (horizontal_gravity == Gravity.CENTER) {
			if (flag == 1) {
				// On an overflowing axis this is the centred crop offset; on a fitting axis it is
				// the centring gap, which is moved into dx or dy below.
				rect.left = Math.abs((zoneW - scaleRect.width()) / 2);
				rect.right = rect.left
						+ (scaleRect.width() > zoneW ? zoneW : scaleRect
								.width());
			} else {
				rectF.left = x + (zoneW - scaleRect.width()) / 2;
				rectF.right = rectF.left + scaleRect.width();
			}
			// 居右
		} else if (horizontal_gravity == Gravity.END) {
			if (flag == 1) {
				rect.left = Math.abs(zoneW - scaleRect.width());
				rect.right = rect.left
						+ (scaleRect.width() > zoneW ? zoneW : scaleRect
								.width());
			} else {
				rectF.left = x + zoneW - scaleRect.width();
				rectF.right = rectF.left + scaleRect.width();
			}
		}

		// 居上
		if (vertical_gravity == Gravity.START) {
			if (flag == 1) {
				rect.top = 0;
				rect.bottom = rect.top
						+ (scaleRect.height() > zoneH ? zoneH : scaleRect
								.height());
			} else {
				rectF.top = y;
				rectF.bottom = rectF.top + scaleRect.height();
			}

			// 居中
		} else if (vertical_gravity == Gravity.CENTER) {
			if (flag == 1) {
				rect.top = Math.abs((zoneH - scaleRect.height()) / 2);
				rect.bottom = rect.top
						+ (scaleRect.height() > zoneH ? zoneH : scaleRect
								.height());
			} else {
				rectF.top = y + (zoneH - scaleRect.height()) / 2;
				rectF.bottom = rectF.top + scaleRect.height();
			}

			// 居下
		} else if (vertical_gravity == Gravity.END) {
			if (flag == 1) {
				rect.top = Math.abs(zoneH - scaleRect.height());
				rect.bottom = rect.top
						+ (scaleRect.height() > zoneH ? zoneH : scaleRect
								.height());
			} else {
				rectF.top = y + zoneH - scaleRect.height();
				rectF.bottom = rectF.top + scaleRect.height();
			}
		}

		Logger.info("rect is " + rect.toString());
		if (flag == 1) {
			// For an axis that fits, the gravity offset moves from rect into dx or dy, so the crop
			// starts at 0 and the drawing is shifted instead. For an axis that overflows, the crop
			// offset stays in rect and the drawing starts at the zone's edge.
			int dx = scaleRect.width() > zoneW ? 0 : rect.left;
			int dy = scaleRect.height() > zoneH ? 0 : rect.top;
			rect.offset(-dx, -dy);
			if (ratio != 0) {
				// Continuing the 400x400-in-400x200 centred example: rect (0,100,400,300) at ratio
				// 0.5 becomes srcRect (0,200,800,600), the middle band of the bitmap, drawn into a
				// 400x200 rectF at (x, y).
				srcRect = getRectWithRatio(rect, 1.0f / ratio);
			}

			rectF = new RectF(x + dx, y + dy, x + dx + rect.width(), y + dy + rect.height());
		} else {
			// A null source rectangle makes drawBitmap use the whole bitmap.
			srcRect = null;
		}

		Logger.info("ratio is " + ratio);
		Logger.info("srcRect is " + (null == srcRect ? "" : srcRect.toString()));
		Logger.info("rectF is " + rectF.toString());

		canvas.drawBitmap(bmp, srcRect, rectF, null);
	}
}
