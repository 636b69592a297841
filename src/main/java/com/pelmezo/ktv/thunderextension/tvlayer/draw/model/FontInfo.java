/*
 * Holder for text size, fill colour, border colour and border width; the constructor takes the
 * colours before the size.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.draw.model;

public class FontInfo {
	public int size;
	public int color;
	public int borderColor;
	public int borderWidth;
	
	public FontInfo(int color, int border, int size, int borderWidth) {
		this.color = color;
		this.borderColor = border;
		this.size = size;
		this.borderWidth = borderWidth;
	}
}
