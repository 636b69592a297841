/*
 * Serializable holder for one installed app's label, version, package, launch activity and size
 * strings.
 */
package com.pelmezo.android.stb.util.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Transient, so a deserialized copy always has a null icon.
	 */
	public transient Drawable AppIcon;//应用图标
	public String AppLabel;//应用名称
	public String apkVersion;//版本号
	public String MainActivityName;
	public String PkgName;//包名
	public String DataSize;//用户应用占用内存大小
	public String CodeSize;//应用程序占用内存大小
	public String CacheSize;//缓存占用内存大小

}
