/*
 * Abstract drawable bean whose subclasses can set and report a rectangular bound.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.draw.model;

import android.graphics.Rect;

public abstract class AbsBoundedBean extends DrawCommonBean {
	abstract boolean setBound(int x, int y, int w, int h);
	abstract boolean getBound(Rect r);
}
