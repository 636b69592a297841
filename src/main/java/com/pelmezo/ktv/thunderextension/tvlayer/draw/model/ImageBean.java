/*
 * Pairs a loaded image of any type with a format tag; BitmapBean casts non-APNG images to Bitmap.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.draw.model;

public class ImageBean<T>{
	public static final String FORMAT_BITMAP = "bmp";
	public static final String FORMAT_APNG = "png";
	public String format;
	public T image;
	public ImageBean(String format, T image){
		this.format = format;
		this.image = image;
	}
}
