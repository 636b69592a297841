/*
 * Draws the image of one external GL texture, fed through a SurfaceTexture, into any number of
 * output Surfaces, each served by its own thread and EGL surface. createSurfaceTexture builds the
 * input texture and Surface and hands the Surface to the registered callback, while updateTexture,
 * under eglLock, latches the newest image and its transform and sets frameAvailable. Each
 * RenderHolder thread borrows an EGLContext from eglContextPool to set up EGL, returns it, then
 * loops waiting on frameLock and drawing and swapping under eglLock while renderState is 1.
 * Per-thread timing queues are sent at most once a second to a StatsHandler thread, which logs
 * slow frames and fps. startRender moves renderState from 0 to 1, and holder threads leave their
 * loop when it is not 1 or on an exception.
 */
package com.pelmezo.ktv;

import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Pair;
import android.view.Surface;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.android.stb.util.model.SurfaceFrameInfo;
import com.pelmezo.ktv.jni.tools.NativeWindowHelper;
import com.pelmezo.ktv.thunderextension.tvlayer.operateqrcode.SurfaceCodeDisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGLContext;

public class VideoGLView {

	private static final String TAG = "VideoGLView";
	/**
	 * Gives each holder thread a unique increasing name prefix, so names look like "3>" followed
	 * by the frame id.
	 */
	private static final AtomicLong threadCounter = new AtomicLong(0);

	public static void setDebugFlag(boolean flag) {
	}

	/**
	 * GL texture name behind the SurfaceTexture; drawFrame passes it to every holder's renderer.
	 */
	private int textureId;
	private SurfaceCreateCallback surfaceCallback;
	/**
	 * On API 21 and later the frame-available callback is posted to handler; before that only the
	 * one-argument overload exists, so the SurfaceTexture picks the looper itself.
	 */
	final void createSurfaceTexture() {
		textureId = GlTextureFactory.createTextureId();

		SurfaceTexture surfaceTexture = new SurfaceTexture(textureId);
		if (Build.VERSION.SDK_INT >= 21) {
			surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
				@Override
				public void onFrameAvailable(SurfaceTexture surfaceTexture) {
					enqueueFrame();
				}
			}, handler);
		} else {
			surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
				@Override
				public void onFrameAvailable(SurfaceTexture surfaceTexture) {
					enqueueFrame();
				}
			});
		}

		setSurfaceTexture(surfaceTexture);
	}
	/**
	 * Clears both fields first, then releases the old SurfaceTexture and Surface.
	 */
	final void releaseCurrentSurfaces() {
		SurfaceTexture oldSurfaceTexture = surfaceTexture;
		Surface oldSurface = surface;

		surfaceTexture = null;
		surface = null;

		releaseSurfaces(oldSurfaceTexture, oldSurface);
	}

	private StatsHandler handler;
	/**
	 * Keys use SurfaceFrameInfo equality; add, remove and refresh touch this map inside
	 * synchronized(holders).
	 */
	private final HashMap<SurfaceFrameInfo, RenderHolder> holders = new HashMap<>();
	private SurfaceTexture surfaceTexture;
	private Surface surface = null;
	/**
	 * Holder threads take a context only for the initEgl call and then put it back, so during
	 * setup each pooled context is lent to one thread at a time.
	 */
	LinkedBlockingQueue<EGLContext> eglContextPool = new LinkedBlockingQueue<>();
	/**
	 * Receives an increasing frame index for each frame-available callback.
	 */
	LinkedBlockingQueue<Long> frameTimestamps = new LinkedBlockingQueue<>();
	static boolean fpsLogEnabled = false;
	static boolean timeStatsEnabled = true;
	/**
	 * Counts EGL setups made by holder threads: incremented after initEgl, decremented after
	 * destroyEgl, and used in log lines.
	 */
	static final AtomicInteger eglContextCount = new AtomicInteger(0);

	/**
	 * Runs under eglLock so no holder thread draws while the texture and mSTMatrix are half
	 * updated. The buffer size is reapplied on each latch only when both dimensions are non-zero.
	 * frameAvailable is set only while not paused.
	 */
	final void updateTexture() {
		synchronized (eglLock) {
			surfaceTexture.updateTexImage();

			if (bufferWidth != 0 && bufferHeight != 0) {
				surfaceTexture.setDefaultBufferSize(bufferWidth, bufferHeight);
			}

			surfaceTexture.getTransformMatrix(mSTMatrix);

			frameUpdated = true;

			if (!drawPaused.get()) {
				frameAvailable.set(true);
			}
		}
	}
	/**
	 * Moved from 0 to 1 only by startRender's compareAndSet; holder threads stop when they see
	 * anything but 1.
	 */
	AtomicInteger renderState = new AtomicInteger(0);// 0:init, 1:start, 2:stop
	private final AtomicBoolean visible = new AtomicBoolean(true);
	private final AtomicBoolean drawPaused = new AtomicBoolean(false);
	private final AtomicBoolean frameAvailable = new AtomicBoolean(false);
	/**
	 * Set on the first updateTexture and never reset here; it gates the first-frame draw right
	 * after a holder's EGL setup.
	 */
	boolean frameUpdated = false;
	/**
	 * Frame infos of holder threads that ended by an exception; addSurfaceFrame purges them from
	 * holders before anything else.
	 */
	private final CopyOnWriteArrayList<SurfaceFrameInfo> pendingRemovals = new CopyOnWriteArrayList<>();
	private Thread renderThread = null;
	/**
	 * Holder threads wait here when no refresh is pending; setDrawPaused and notifyRefreshSurface
	 * wake all of them at once.
	 */
	final Object frameLock = new Object();
	private long frameIndex = 0;

	/**
	 * Creates the stats HandlerThread only once, then starts a RenderThread and blocks on eglLock
	 * until notified, unless waitFlag is already true when the lock is taken. An interrupt during
	 * the wait is printed and the method returns anyway.
	 */
	private void startRenderThread() {
		if (handler == null) {
			HandlerThread handlerThread = new HandlerThread(VideoGLView.class.getSimpleName());
			handlerThread.start();
			handler = new StatsHandler(handlerThread.getLooper());
		}

		final AtomicBoolean waitFlag = new AtomicBoolean(false);

		renderThread = new RenderThread(this, waitFlag);
		renderThread.start();

		synchronized (eglLock) {
			if (!waitFlag.get()) {
				try {
					eglLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Handles the timing and fps log messages on its own looper, away from the render threads;
	 * frameTimes is a window of up to 10 per-frame time arrays.
	 */
	private class StatsHandler extends Handler {

		private final ArrayBlockingQueue<long[]> frameTimes = new ArrayBlockingQueue<long[]>(10);

		public StatsHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Logs only when doLog is set and the window holds exactly size entries, then drains it
		 * and returns true. Labels start at ended - size + 1, so ended 12 with 10 entries prints 3
		 * to 12.
		 */
		private boolean flushFrameTimes(boolean doLog, String tag, ArrayBlockingQueue<long[]> frameTimes, int ended, int size) {
			if (doLog && frameTimes.size() == size) {
				StringBuilder frameTimeStr = new StringBuilder();
				int i = ended - frameTimes.size() + 1;
				while (frameTimes.size() > 0) {
					long times[] = frameTimes.poll();
					frameTimeStr.append(i + " (");
					for (long t : times) {
						frameTimeStr.append(t + ",");
					}
					frameTimeStr.append("),");
					i++;
				}
				Logger.warn(VideoGLView.TAG, tag + frameTimeStr);
				return true;
			}
			return false;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case MSG_LOG_SURFACE:
				case MSG_LOG_TIMES:
					// Both message kinds carry a FrameStatsTask whose queues the render thread
					// keeps filling, so their sizes can differ and the shorter length is used.
					FrameStatsTask task = (FrameStatsTask) msg.obj;
					ArrayBlockingQueue<Long> timeQueue = task.timeQueue;
					ArrayBlockingQueue<long[]> drawQueue = task.drawQueue;

					// Snapshots the draw queue into an array before it is read.
					long drawTimes[][] = drawQueue.toArray(new long[drawQueue.size()][]);

					int drawLength = drawTimes.length;
					int timeLength = timeQueue.size();
					boolean doLog = false;
					int length;
					if (timeLength != drawLength){
						Logger.warn(VideoGLView.TAG, "timeQueue.size():" + timeLength+" drawLength:"+drawLength);
						length = Math.min(timeLength,drawLength);
					} else{
						length = timeLength;
					}

					frameTimes.clear();
					boolean doOverTime = false;
					for (int i = 0; i < length; i++) {
						long[] times = drawTimes[i];
						// Slides a window over the last 10 draws; a frame whose total time
						// times[0] exceeds 33 ms marks the window, which is logged once full and
						// then cleared. Example: a slow frame at i=4 after a fresh clear is logged
						// at i=9 with labels 0 to 9.
						if (frameTimes.size() == 10) {
							frameTimes.poll();
						}

						frameTimes.offer(times);
						if (times[0] > 33) {
							doLog = true;
							doOverTime = true;
						}

						if (flushFrameTimes(doLog, task.tag, frameTimes, i, 10)) {
							frameTimes.clear();
							doLog = false;
						}
					}

					flushFrameTimes(doLog, task.tag, frameTimes, length, 10);

					// Any frame over 33 ms also triggers an fps log using the pair the task
					// carries.
					if (doOverTime){
						Message logMsg = obtainMessage(MSG_LOG_FPS);
						logMsg.obj = task.statsPair;
						sendMessage(logMsg);
					}
					break;
				case MSG_LOG_FPS:
					// The object is the pair attached by a render thread, either sent directly or
					// chained from the times handler.
					Pair<ArrayBlockingQueue<Long>, StringBuilder> statsPair = (Pair<ArrayBlockingQueue<Long>, StringBuilder>) msg.obj;
					VideoGLView.this.logFps(statsPair.first, statsPair.second.toString());
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Sends at most once per 1000 ms; the caller keeps the returned time, and a starting value of
	 * 0 makes the first call send.
	 */
	final long sendFpsStats(long time, Pair<ArrayBlockingQueue<Long>, StringBuilder> statsObj) {
		long now = System.currentTimeMillis();
		if (now - time > 1000) {
			Message message = handler.obtainMessage(MSG_LOG_FPS);
			message.obj = statsObj;
			handler.sendMessage(message);
			time = now;
		}
		return time;
	}

	/**
	 * Same rate limit as sendFpsStats; what picks the message kind for the task.
	 */
	final long sendTimeStats(long logTimeStats, FrameStatsTask task, int what) {
		long now = System.currentTimeMillis();
		if (now - logTimeStats > 1000) {
			Message message = handler.obtainMessage(what);
			message.obj = task;
			handler.sendMessage(message);
			logTimeStats = now;
		}
		return logTimeStats;
	}

	/**
	 * Bundles one holder thread's time and draw queues with its log tag; statsPair lets the times
	 * handler chain an fps log.
	 */
	static class FrameStatsTask {
		private ArrayBlockingQueue<Long> timeQueue;
		private ArrayBlockingQueue<long[]> drawQueue;
		private String tag;
		private Pair<ArrayBlockingQueue<Long>, StringBuilder> statsPair;

		public FrameStatsTask(ArrayBlockingQueue<Long> timeQueue, ArrayBlockingQueue<long[]> drawQueue, String tag) {

			this.timeQueue = timeQueue;
			this.drawQueue = drawQueue;
			this.tag = tag;
		}

		public void setStatsPair(Pair<ArrayBlockingQueue<Long>, StringBuilder> statsPair) {
			this.statsPair = statsPair;
		}
	}

	/**
	 * glViewport acts on the context current on the calling thread, so each holder thread sets its
	 * own.
	 */
	final void setViewport(int viewportWidth, int viewportHeight) {
		GLES20.glViewport(0, 0, viewportWidth, viewportHeight);
	}

	/**
	 * Publishes the new pair before releasing the old one, then reports the new Surface to the
	 * callback if one is set.
	 */
	private void setSurfaceTexture(SurfaceTexture surfaceTexture) {
		SurfaceTexture oldSurfaceTexture = this.surfaceTexture;
		Surface oldSurface = surface;

		this.surfaceTexture = surfaceTexture;
		surface = new Surface(surfaceTexture);

		releaseSurfaces(oldSurfaceTexture, oldSurface);

		if (surfaceCallback != null) {
			surfaceCallback.onSurfaceCreate(surface);
		}
	}

	private static void releaseSurfaces(SurfaceTexture surfaceTexture,
			Surface surface) {
		if (surfaceTexture != null) {
			surfaceTexture.release();
		}
		if (surface != null) {
			surface.release();
		}
	}

	/**
	 * Turns each frame's pixel rectangle into fractions of the holder's current viewport before
	 * handing it to the sink; for example left 192 on a 1920-wide viewport becomes 0.1.
	 */
	private static class BitmapCallback implements SurfaceCodeDisplay.OnChangeBitmapCallback {

		RenderHolder holder;
		BitmapRegionSink sink;

		public BitmapCallback(RenderHolder holder, BitmapRegionSink sink){
			this.holder = holder;
			this.sink = sink;
		}

		@Override
		public void onFrame(SurfaceCodeDisplay.Frame frame) {
			Logger.debug(TAG, "onChangeBitmap: " + frame.bitmap + "...");

			RectF rect = new RectF(frame.toRect());

			float vpHeight = holder.getViewportHeight();
			float vpWidth = holder.getViewportWidth();
			//计算归一化矩阵
			rect.top /= vpHeight;
			rect.bottom /= vpHeight;
			rect.left /= vpWidth;
			rect.right /= vpWidth;

			sink.updateRegion(frame.bitmap, rect);
		}
	}

	/**
	 * Callers hold eglLock. While paused and visible it returns after the clear, so the following
	 * swap shows a cleared frame.
	 */
	final void drawFrame(FrameRenderer renderer) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);

		if (drawPaused.get() && visible.get()) return;

		renderer.draw(textureId, mSTMatrix);
	}

	/**
	 * 4x4 transform read by all holder threads and written only in updateTexture under eglLock.
	 */
	float[] mSTMatrix = new float[16];

	final Object eglLock = new Object();

	/**
	 * Zero in either dimension leaves the SurfaceTexture's buffer size unchanged.
	 */
	private int bufferWidth = 0;
	private int bufferHeight = 0;

	public void setDefaultBufferSize(int width, int height) {
		bufferWidth = width;
		bufferHeight = height;

		Logger.debug(VideoGLView.TAG, "setDefaultBufferSize w:"+width+", h:"+height);
	}

	public void setVisible(boolean visible) {
		this.visible.set(visible);
	}

	/**
	 * Copies the keys first because each removeSurfaceFrame call changes holders and blocks until
	 * that holder's thread exits.
	 */
	public void clearSurfaceFrames(){
		Set<SurfaceFrameInfo> removeSurfaceSet = new CopyOnWriteArraySet<>(holders.keySet());

		Logger.debug(VideoGLView.TAG, "clearSurfaceFrames:"+ removeSurfaceSet);

		for (SurfaceFrameInfo surfaceFrameInfo : removeSurfaceSet){
			removeSurfaceFrame(surfaceFrameInfo);
		}
	}

	/**
	 * Clearing frameAvailable on pause means that after resuming nothing new is drawn until the
	 * next updateTexture sets it again.
	 */
	public void setDrawPaused(boolean drawPaused) {
		this.drawPaused.set(drawPaused);
		if (drawPaused && visible.get()) {
			//唤醒渲染线程，画一帧清屏画面
			synchronized (frameLock) {
				frameLock.notifyAll();
			}
			frameAvailable.set(false);
		}
	}

	public List<SurfaceFrameInfo> getSurfaceFrames() {
		return new ArrayList<SurfaceFrameInfo>(holders.keySet());
	}

	/**
	 * Marks every holder dirty with dirtyCount 0 and wakes all threads; each thread then rechecks
	 * its surface size on two passes, the second without waiting.
	 */
	public void notifyRefreshSurface() {
		Logger.debug(TAG, "notifyRefreshSurface");
		synchronized (holders) {
			for (RenderHolder holder : holders.values()) {
				holder.dirty = true;
				holder.dirtyCount = 0;
			}
		}
		synchronized (frameLock) {
			frameLock.notifyAll();
		}
	}

	/**
	 * The queue is unbounded, so put does not wait for space.
	 */
	protected void enqueueFrame() {
		try {
			frameTimestamps.put(frameIndex++);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized plus compareAndSet means only the first call from state 0 starts rendering; any
	 * later call is only logged.
	 */
	public synchronized void startRender() {
		if (renderState.compareAndSet(0, 1)) {
			startRenderThread();
		} else {
			Logger.error(TAG, "mGLVideoState is "+renderState+", cannot start");
		}
	}

	/**
	 * Finds the holder only if the new SurfaceFrameInfo equals the stored key.
	 */
	public void removeSurface(Surface surface) {
		SurfaceFrameInfo surfaceFrameInfo = new SurfaceFrameInfo(surface);
		Logger.debug(TAG, "removeSurface:"+ surfaceFrameInfo);
		removeSurfaceFrame(surfaceFrameInfo);
	}

	public void addSurface(Surface surface, boolean renderCode) {
		SurfaceFrameInfo surfaceFrameInfo = new SurfaceFrameInfo(surface);
		this.addSurfaceFrame(surfaceFrameInfo, renderCode);
	}

	/**
	 * Removes the holder, unregisters its bitmap callback and interrupts its thread so a blocking
	 * wait throws, then waits until the thread's finally block clears running. The holders lock
	 * stays held the whole time, so other add and remove calls block meanwhile.
	 */
	public void removeSurfaceFrame(SurfaceFrameInfo surfaceFrame) {
		synchronized(holders) {
			RenderHolder holder = holders.remove(surfaceFrame);

			if (holder != null) {

				if (holder.bitmapCallback != null){
					SurfaceCodeDisplay.getInstance().removeCallback(holder.bitmapCallback);
				}

				holder.renderThread.interrupt();

				// The running check and wait use the same monitor the thread uses to clear running
				// and notifyAll, so the notify cannot slip in between.
				synchronized (holder.surface) {
					Logger.debug(VideoGLView.TAG,"removesurface holder.isStart:"+holder.running);
					if (holder.running){
						try {
							holder.surface.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * A new holder is dropped without being stored when its surface reports zero width or height.
	 * A known holder whose thread has ended is restarted with the same renderer.
	 */
	public void addSurfaceFrame(SurfaceFrameInfo surfaceFrame, boolean renderCode) {

		synchronized(holders){
			Logger.debug(TAG, "addSurfaceFrame, surfaceFrameInfo: " + surfaceFrame);

			while (pendingRemovals.size() > 0){
				SurfaceFrameInfo removeSurfaceFrameInfo = pendingRemovals.remove(0);
				holders.remove(removeSurfaceFrameInfo);
			}

			RenderHolder renderHolder = holders.get(surfaceFrame);
			Surface surface = surfaceFrame.getSurface();

			if (renderHolder == null) {
				Logger.debug(TAG, "add surface new :" + surface);

				renderHolder = new RenderHolder(surfaceFrame);


				int width = renderHolder.viewport.width();
				int height = renderHolder.viewport.height();
				if (width == 0 || height == 0){
					Logger.error(TAG, "Error! surface width:"+width+", surface height:"+height);
					return;
				}

				// The bitmap callback is registered only when code rendering is asked for and
				// supported.
				if (renderCode && SurfaceCodeDisplay.supported) {
					Logger.debug(TAG, "run: setChartLetFilter");
					SurfaceCodeDisplay codeDisplay = SurfaceCodeDisplay.getInstance();
					codeDisplay.addCallback(renderHolder.createBitmapCallback());
				} else {
					Logger.info(TAG, "not support surface code");
				}

				holders.put(surfaceFrame, renderHolder);

				startHolderThread(renderHolder);
			} else {
				Logger.debug(TAG, "add surface old :" + surface + ", holder.isStart:" + renderHolder.running);

				if (!renderHolder.running) {
					// running is set before the thread starts so removeSurfaceFrame waits for the
					// new thread.
					renderHolder.running = true;
					startHolderThread(renderHolder);
				}
			}
		}
	}

	public void setSurfaceCallback(SurfaceCreateCallback surfaceCallback) {
		this.surfaceCallback = surfaceCallback;
	}

	/**
	 * Adds each listed frame not yet held, without code rendering, then removes held frames
	 * missing from the list. Removal runs only when removeAll changed the set, that is when at
	 * least one listed frame is held, so an empty list removes nothing.
	 */
	public void updateSurfaceFrames(List<SurfaceFrameInfo> surfaceFrameList) {
		Set<SurfaceFrameInfo> curSurfaceSet = new CopyOnWriteArraySet<>(holders.keySet());
		for (SurfaceFrameInfo surfaceFrame : surfaceFrameList) {
			if (!curSurfaceSet.contains(surfaceFrame)) {
				//add new surface
				addSurfaceFrame(surfaceFrame, false);
			}
		}

		Set<SurfaceFrameInfo> removeSurfaceSet = new CopyOnWriteArraySet<>(holders.keySet());
		if (removeSurfaceSet.removeAll(surfaceFrameList)) {
			//remove surface frame
			Logger.debug(VideoGLView.TAG, "updateSurfaceFrames toRemoveSurfaceSet:"+ removeSurfaceSet);
			for (SurfaceFrameInfo surfaceFrame : removeSurfaceSet) {
				removeSurfaceFrame(surfaceFrame);
			}

			Logger.debug(VideoGLView.TAG, "updateSurfaceFrames end");
		}
	}

	private void startHolderThread(final RenderHolder holder){
		holder.renderThread = new Thread(""+threadCounter.incrementAndGet()+">"+holder.frameInfo.getId()){
			@Override
			public void run() {
				super.run();

				EglHelper eglHelper = new EglHelper();

				EGLContext eglContext = null;

				// Stays true until renderer.init succeeds, so finally releases only a renderer
				// that was initialized.
				boolean released = true;

				try {

					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

					Logger.debug(TAG, "start render thread:"+this);

					while (true) {
						if (renderState.get() == 2) {
							Logger.error(TAG, "Render is stop! return");
							return;
						}

						// The timeout lets the stop state be rechecked every 100 ms while no
						// context is free.
						eglContext = eglContextPool.poll(100, TimeUnit.MILLISECONDS);

						if (eglContext == null) continue;

						synchronized (eglLock) {
							eglHelper.initEgl(holder.surface, eglContext);
							eglContextCount.incrementAndGet();
							Logger.debug(TAG, "render initEgl, eglContext count:" + eglContextCount.get() + ", surface id:" + holder.frameInfo.getId());
						}

						// The context goes back right after initEgl and is nulled so finally does
						// not return it twice; if initEgl throws first, finally returns it.
						eglContextPool.put(eglContext);
						eglContext = null;

						synchronized (eglLock) {

							//计算宽高
							setViewport(holder.getViewportWidth(), holder.getViewportHeight());
							holder.renderer.init();
							released = false;

							holder.renderer.setScale(scaleX, scaleY);

							Logger.debug(TAG, "render thread after initialize");

							//画第一帧
							if (frameUpdated && renderState.get() == 1 && !drawPaused.get() && frameAvailable.get()) {
								//画预览图
								drawFrame(holder.renderer);

								eglHelper.swapBuffers();

								GLES20.glFinish();

								Logger.debug(TAG, "render thread after draw first frame");
							}
						}

						break;
					}

					Pair<ArrayBlockingQueue<Long>, StringBuilder> statsPair = null;
					FrameStatsTask statsTask = null;

					// Per-thread queues of 100: timeQueue keeps about the last second of
					// timestamps, and drawQueue is trimmed so it never holds more.
					ArrayBlockingQueue<Long> timeQueue = new ArrayBlockingQueue<>(100);
					ArrayBlockingQueue<long[]> drawQueue = new ArrayBlockingQueue<>(100);
					statsPair = new Pair<>(timeQueue, new StringBuilder());
					statsPair.second.append(getName() + " GLRenderThread,");
					statsTask = new FrameStatsTask(timeQueue, drawQueue, "GLRenderThread " + getName() + ":");
					statsTask.setStatsPair(statsPair);

					// Starting at 0 makes the first loop pass send both kinds of stats at once.
					long fpsStatsTime = 0, timeStatsTime = 0;

					while (true) {

						if (renderState.get() == 1) {

							// dirtyCount 1 means a refresh is half done, so the second pass runs
							// without waiting.
							if (holder.dirtyCount == 0) {
								//等待新的一帧或刷新通知
								synchronized (frameLock) {
									frameLock.wait();
								}
							}

							// Each times entry is total, pre-draw, draw call, and swap plus
							// finish; for example {40,2,5,33} gets logged because 40 exceeds 33.
							long firstTime = SystemClock.uptimeMillis();
							if (holder.dirty) {
								boolean updateViewport = holder.updateViewport();
								if (updateViewport) {
									synchronized (eglLock) {
										setViewport(holder.getViewportWidth(), holder.getViewportHeight());
									}
								}
								if (holder.dirtyCount++ != 0) { //refresh twice
									holder.dirtyCount = 0;
									holder.dirty = false;
								}
							}

							long beforeDrawTime = SystemClock.uptimeMillis();
							long afterDrawTime = beforeDrawTime;

							boolean paused = drawPaused.get();

							boolean updateImage = false;
							if (!paused && frameAvailable.get()) {
								updateImage = true;
							}

							// While paused every wake draws a cleared frame; otherwise it draws
							// only if frameAvailable, which this loop never resets, so once set
							// every wake redraws.
							if (paused || updateImage) {
								synchronized (eglLock) {
									//画预览图
									drawFrame(holder.renderer);

									afterDrawTime = SystemClock.uptimeMillis();

									eglHelper.swapBuffers();

									GLES20.glFinish();
								}
							}

							long afterEGLSwap = SystemClock.uptimeMillis();
							long[] times = {afterEGLSwap - firstTime, beforeDrawTime - firstTime, afterDrawTime - beforeDrawTime, afterEGLSwap - afterDrawTime};
							drawQueue.offer(times);

							recordFrameTime(timeQueue);

							// Keeps the draw queue no longer than the time queue so both cover the
							// same recent frames.
							if (drawQueue.size() > timeQueue.size()) {
								drawQueue.poll();
							}
						} else {
							break;
						}
						if (timeStatsEnabled) {
							timeStatsTime = sendTimeStats(timeStatsTime, statsTask, MSG_LOG_TIMES);
						}

						if (fpsLogEnabled) {
							fpsStatsTime = sendFpsStats(fpsStatsTime, statsPair);
						}
					}
				} catch (Exception e) {
					// Also reached through removeSurfaceFrame's interrupt, which makes the wait
					// throw; a normal return or break skips this.
					e.printStackTrace();
					//下次addSurfaceFrame时从holders中移除
					pendingRemovals.add(holder.frameInfo);
				} finally {
					Logger.debug(TAG, "exit render thread begin:"+this+" renderMap size:" + holders.size());

					// EGL is torn down under the same lock used for setup.
					synchronized (eglLock) {
						if (!released) {
							Logger.debug(TAG, "exit render thread release binder");

							holder.renderer.release(false);
						}

						eglHelper.destroyEgl();
						eglContextCount.decrementAndGet();
						Logger.debug(TAG, "render destroyEgl, eglContext count:" + eglContextCount.get() + ", surface id:" + holder.frameInfo.getId()+" threadName:"+getName());
					}

					Logger.debug(TAG, "exit render thread after destroyEgl:"+this);

					if (eglContext != null) {
						try {
							eglContextPool.put(eglContext);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}

					Logger.debug(TAG, "exit render thread put context:" + this);

					// Clearing running and notifying under holder.surface ends
					// removeSurfaceFrame's wait.
					synchronized (holder.surface) {
						holder.running = false;
						holder.surface.notifyAll();
					}

					Logger.debug(TAG, "exit render thread end:"+this);
				}
			}
		};

		holder.renderThread.start();
	}

	/**
	 * Appends now and drops the oldest entry once when it is over 1000 ms old or the queue reached
	 * 100, so a full queue goes back to 99.
	 */
	final void recordFrameTime(ArrayBlockingQueue<Long> frameTimes) {
		long now = SystemClock.uptimeMillis();
		frameTimes.offer(now);
		long lastTime = frameTimes.peek();
		if (now - lastTime > 1000 || frameTimes.size() == 100) {
			frameTimes.poll();
		}
	}

	/**
	 * Rounds entries times 1000 over the milliseconds since the oldest entry; 30 timestamps with
	 * the oldest 1000 ms ago gives 30.
	 */
	private void logFps(ArrayBlockingQueue<Long> frameTimes, String log){
		long lastTime = frameTimes.peek();
		lastTime = SystemClock.uptimeMillis() - lastTime;
		double fps = ((float) frameTimes.size() * 1000 / lastTime);
		Logger.warn(TAG, log + "fps"+':' + (int) (fps + 0.5));
	}

	/**
	 * Passed to each holder's renderer once, during its setup.
	 */
	private float scaleX = 1.0F;
	private float scaleY = 1.0F;

	/**
	 * MSG_LOG_SURFACE is handled exactly like MSG_LOG_TIMES.
	 */
	private static final int MSG_LOG_SURFACE = 2;
	private static final int MSG_LOG_TIMES = 3;
	private static final int MSG_LOG_FPS = 4;

	public static void setFpsLogEnabled(boolean fpsLogEnabled) {
		VideoGLView.fpsLogEnabled = fpsLogEnabled;
	}

	public static void setTimeStatsEnabled(boolean timeStatsEnabled) {
		VideoGLView.timeStatsEnabled = timeStatsEnabled;
	}

	/**
	 * Per-output state shared between caller threads and the holder's render thread; surface also
	 * serves as the monitor for the exit handshake.
	 */
	private static final class RenderHolder {
		SurfaceFrameInfo frameInfo;
		Surface surface;
		boolean running;
		Thread renderThread;
		FrameRenderer renderer;
		boolean dirty = false;
		int dirtyCount = 0;
		Rect viewport;
		BitmapCallback bitmapCallback;

		/**
		 * running starts true because the thread is started right after construction; the viewport
		 * comes from the native surface size.
		 */
		RenderHolder(SurfaceFrameInfo surfaceFrameInfo) {
			this.frameInfo = surfaceFrameInfo;
			this.surface = surfaceFrameInfo.getSurface();
			running = true;
			this.renderer = new FrameRenderer();

			viewport = NativeWindowHelper.getSurfaceSize(this.surface);
			Logger.debug(VideoGLView.TAG, "surface width: "+viewport.width()+", height: "+viewport.height());
		}

		/**
		 * Returns true only when the width or height changed; a rectangle that moved but kept its
		 * size counts as unchanged.
		 */
		boolean updateViewport() {
			Rect newViewport = NativeWindowHelper.getSurfaceSize(surface);
			if (newViewport.width() != viewport.width() || newViewport.height() != viewport.height()){
				viewport = newViewport;
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Null-safe; a missing viewport reads as 0.
		 */
		int getViewportWidth(){
			return viewport == null ? 0 : viewport.width();
		}

		int getViewportHeight(){
			return viewport == null ? 0 : viewport.height();
		}

		/**
		 * Links a new sink to the renderer and keeps the callback so removeSurfaceFrame can
		 * unregister it.
		 */
		BitmapCallback createBitmapCallback() {
			BitmapRegionSink sink = new BitmapRegionSink();
			renderer.setRegionSink(sink);
			bitmapCallback = new BitmapCallback(this, sink);
			return bitmapCallback;
		}
	}
}
