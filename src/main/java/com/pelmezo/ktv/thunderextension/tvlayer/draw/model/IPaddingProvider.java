/*
 * Lets a bean report padding by filling the Rect it is given.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.draw.model;

import android.graphics.Rect;

public interface IPaddingProvider {
	public boolean getPadding(Rect padding);
}
