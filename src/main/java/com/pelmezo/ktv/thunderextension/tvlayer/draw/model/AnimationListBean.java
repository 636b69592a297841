/*
 * Plays a list of drawables as frames, each shown for its own duration, by posting itself as a
 * Runnable through the Callback. The first draw starts the sequence at frame 0. Each run advances
 * one frame, wraps around unless oneshot is set, and reschedules itself after that frame's
 * duration. stop cancels the pending run.
 */
package com.pelmezo.ktv.thunderextension.tvlayer.draw.model;

import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.pelmezo.android.stb.util.log.Logger;

import java.util.List;

public class AnimationListBean extends DrawCommonBean implements Runnable, Animatable {
	static class AnimationItem {
		final Drawable bean;
		final int duration;
		
		AnimationItem(Drawable bean, int duration) {
			this.bean = bean;
			this.duration = duration;
		}
	}
	/**
	 * -1 means no frame has been chosen yet; draw starts the sequence from that state.
	 */
	private int mIndex = -1;
	boolean oneshot;
	List<AnimationItem> items;
    final Callback scheduler;
    
    
    
    @Override
    public boolean isRunning() {
    	return false;
    }
    
    @Override
    public void start() {
    }
    
    @Override
    public void stop() {
    	unsheduleSelf();
    }

    public AnimationListBean(Callback cb) {
        scheduler = cb;
    }

    private void nextFrame() {
    	int d = mIndex + 1;
    	// Past the last frame, a looping list wraps to 0, while a oneshot list stays on its last
    	// frame and nothing is rescheduled.
    	if(d >= items.size()){
    		if(!oneshot)
    			d = 0;
    		else
    			return;
    	}
    	setFrame(d);
    }
    
    private void setFrame(int index) {
    	mIndex = index;
    	AnimationItem item = items.get(index);
    	if(item == null)
    		return;
    		
        // Invalidating makes the new frame get drawn, and posting this Runnable at uptime plus the
        // frame's duration triggers the next step.
        if (scheduler != null) {
            scheduler.invalidateDrawable(this);
            scheduler.scheduleDrawable(this, this, SystemClock.uptimeMillis()
                    + item.duration);
        }
    }
    
 
    /**
     * 取消本动画已挂载的帧调度。
     * 
     */
    public void unsheduleSelf() {
        if (scheduler != null) {
            scheduler.unscheduleDrawable(this, this);
        }
    }

	@Override
	public void draw(Canvas canvas) {
		Logger.d("draw index " + mIndex);
		// The first call draws nothing: setFrame(0) invalidates, so the following draw shows frame
		// 0. Without items or a Callback, the index stays at -1 and nothing is ever drawn.
		if(mIndex < 0){
			if(items != null && items.size() != 0 && scheduler != null)
				setFrame(0);
			return;
		}
		Drawable bean = items.get(mIndex).bean;
		if(bean != null)
			bean.draw(canvas);
	}

    @Override
    public void run() {
    	nextFrame();
    }   
}
