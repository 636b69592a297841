/*
 * Builds a tree of drawables from a DrawListInfo description and draws them in list order. Each
 * info entry is turned into the bean that matches its type. Nested lists, text backgrounds and
 * animation frames are built recursively and share the same image map and callbacks. Entries that
 * build to null are logged and skipped. onRemoved stops the top-level children that are
 * Animatable.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.draw.model;

import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.AnimationCallback;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.AnimationListInfo;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.BoundedInfo;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.ColorInfo;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.DrawCommonInfo;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.DrawListInfo;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.PatchPictureInfo;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.PictureInfo;
import com.pelmezo.ktv.thunderextension.tvlayer.entity.draw.TextInfo;

import java.util.ArrayList;
import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown=true)
public class DrawListBean extends DrawCommonBean {
	public ArrayList<Drawable> list;
	public String name;
	public DrawListBean(String name, DrawListInfo info, HashMap<String, ImageBean> imageMap, Callback callback){
		this(name, info, imageMap, callback, null);
	}
	
	public DrawListBean(String name, DrawListInfo info, HashMap<String, ImageBean> imageMap, Callback callback, AnimationCallback animationCallback){
		this.name = name;
		list = new ArrayList<Drawable>();
		// info.list must be non-null; its order is the drawing order, so later beans paint over
		// earlier ones.
		for(DrawCommonInfo i : info.list){
			Drawable bean = buildDrawBean(i, imageMap, callback, animationCallback);
			if (bean == null) {
				Logger.error("buildDrawBean error! bean is null");
				continue;
			}
			list.add(bean);
		}
	}
	
	/**
	 * Returns null for an info type not matched below, or for an animation list whose items and
	 * durations are missing or differ in length.
	 */
	private Drawable buildDrawBean(DrawCommonInfo info, HashMap<String, ImageBean> imageMap, Callback callback, AnimationCallback animationCallback){
		AbsBoundedBean bean = null;
		if(info instanceof PictureInfo){
			PictureInfo pictureInfo = (PictureInfo)info;
			
			BitmapBean bmb = new BitmapBean(pictureInfo, callback);
			bean = bmb;
			bmb.imageMap = imageMap;
			// Only pictures flagged useCallback receive the animation callback.
			if(pictureInfo.useCallback)
				bmb.setAnimationCallback(animationCallback);
		}else if(info instanceof TextInfo){
			TextInfo textInfo = (TextInfo)info;
			TextBean bpb = new TextBean(textInfo);
			bean = bpb;
			BoundedInfo boundedInfo = textInfo.bg;
			// The text background is built by this same method, and the result is cast to
			// AbsBoundedBean.
			if(boundedInfo != null)
				bpb.bg = (AbsBoundedBean)buildDrawBean(boundedInfo, imageMap, callback, animationCallback);
		}else if(info instanceof DrawListInfo){
			DrawListInfo drawListInfo = (DrawListInfo)info;
			return new DrawListBean(drawListInfo.name, drawListInfo, imageMap, callback, animationCallback);
		}else if(info instanceof ColorInfo) {
			return new ColorBean((ColorInfo)info);
		}else if(info instanceof PatchPictureInfo) {
			return new PatchPictureBean((PatchPictureInfo)info, imageMap);
		}else if(info instanceof AnimationListInfo) {
			AnimationListInfo ailfo = (AnimationListInfo)info;
			// items and durations are parallel arrays, so a missing array or a length mismatch
			// rejects the whole animation. A frame that builds to null is dropped together with
			// its duration; e.g. three items with one failing give a two-frame animation.
			if (ailfo.items == null || ailfo.durations == null
					|| ailfo.items.length != ailfo.durations.length)
				return null;
			AnimationListBean animb = new AnimationListBean(callback);
			animb.oneshot = ailfo.oneshot;
			animb.items = new ArrayList<AnimationListBean.AnimationItem>();
			for(int i = 0 , length = ailfo.items.length; i < length; i++){
				Drawable drawable = buildDrawBean(ailfo.items[i], imageMap, callback, animationCallback);
				if (drawable != null) {

					AnimationListBean.AnimationItem item = new AnimationListBean.AnimationItem(drawable, ailfo.durations[i]);
					animb.items.add(item);
				}
			}
			return animb;
		}
		return bean;
	}

	@Override
	public void draw(Canvas canvas) {
		if(list == null)
			return;
		
		// Beans are drawn in list order on the same canvas.
		for(Drawable bean : list)
			bean.draw(canvas);
	}

	public void onRemoved() {
		for (Drawable bean : list){
			// Stops only the direct children that implement Animatable, such as BitmapBean and
			// AnimationListBean.
			if (bean instanceof Animatable) {
				Animatable animtable = (Animatable)bean;
				animtable.stop();
			}
		}
	}
}
