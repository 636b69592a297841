/*
 * Fills its bound with info.color using an anti-aliased paint; it draws nothing when info is null
 * or getBound returns false.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.draw.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.ColorInfo;

public class ColorBean extends SimpleBoundedBean<ColorInfo> {
	public ColorBean(ColorInfo info) {
		super(info);
	}

	@Override
	public void draw(Canvas canvas) {
		if(info == null)
			return;
		
		
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(info.color);
		Rect rect = new Rect();
		if(this.getBound(rect))
			canvas.drawRect(rect, paint);
	}
}
